/*
 * Names the connection layer in use: default, Wi-Fi, Bluetooth or loading.
 */
package com.mitetia.mobilegamepad.core;

public enum ConnectionLayer {

	DEFAULT, WIFI, BLUETOOTH, LOADING
}
