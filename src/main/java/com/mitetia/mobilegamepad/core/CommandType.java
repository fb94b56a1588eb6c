/*
 * Names the kind of data a packet carries.
 */
package com.mitetia.mobilegamepad.core;

public enum CommandType {
	keysData, mouseData, accelData, gyroData, settingsData, generalData
}
