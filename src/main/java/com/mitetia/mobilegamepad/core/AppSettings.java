/*
 * Holds user settings as public fields mirrored to the activity's private SharedPreferences. Load
 * fills each field from its short key, with a default for first use, and Save writes the same
 * fields back. Callers change the fields in between, so changes persist only after Save. The
 * preferences come from MobileGamepadApp.activity, which must be set before construction.
 */
package com.mitetia.mobilegamepad.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.mitetia.mobilegamepad.MobileGamepadApp;

public class AppSettings {
	
	private SharedPreferences prefs;

	public boolean firstRun;
	public boolean firstHelp;
	public String serverIP;
	public String bluetoothDevice;
	public int lastConnection;
	public int theme;
	public boolean audioControls;
	public boolean accelerometer;
	public boolean gyroscope;
	public int sensorSensitivity;
	public boolean continousKeysMode;

	public boolean vibration;
	/**
	 * Not stored: each launch may reconnect once to the last connection.
	 */
	public boolean autoConnect = true;



	public AppSettings() {
		prefs = MobileGamepadApp.activity.getPreferences(Context.MODE_PRIVATE);
	}
	
	/**
	 * Maps theme 0 to white and 1 to black; any other value gives transparent.
	 */
	public int getThemeColor() {
		
		switch(theme) {
		case 0:
			return Color.WHITE;
			
		case 1:
			return Color.BLACK;
			
			default:
				return Color.TRANSPARENT;
		
		}
	}
	
	public void Save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("start", firstRun);
		editor.putBoolean("help", firstHelp);
		editor.putString("sip", serverIP);
		editor.putString("bdev", bluetoothDevice);
		editor.putInt("lconnection", lastConnection);
		editor.putInt("theme", theme);
		editor.putBoolean("audio", audioControls);
		editor.putBoolean("vibration", vibration);
		editor.putBoolean("accel", accelerometer);
		editor.putBoolean("gyro", gyroscope);

		editor.putInt("ss", sensorSensitivity);
		editor.putBoolean("cmode", continousKeysMode);
		
		// commit writes synchronously and returns only once the values are stored.
		editor.commit();
	}
	
	public void Load() {
		// The true defaults mark a fresh install as both first run and first help.
		firstRun = prefs.getBoolean("start", true);
		firstHelp = prefs.getBoolean("help", true);
		serverIP = prefs.getString("sip", "");
		bluetoothDevice = prefs.getString("bdev", "");
		lastConnection = prefs.getInt("lconnection", 0);
		// Theme defaults to 1, which getThemeColor maps to black.
		theme = prefs.getInt("theme", 1);
		audioControls = prefs.getBoolean("audio", true);
		vibration = prefs.getBoolean("vibration", true);
		accelerometer = prefs.getBoolean("accel", false);
		gyroscope = prefs.getBoolean("gyro", false);
		sensorSensitivity = prefs.getInt("ss", 5);
		continousKeysMode = prefs.getBoolean("cmode", true);
	}
	
}
