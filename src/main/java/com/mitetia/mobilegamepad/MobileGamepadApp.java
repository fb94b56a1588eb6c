package com.mitetia.mobilegamepad;

import com.mitetia.mobilegamepad.core.AppSettings;

/**
 * State shared by the whole app: the settings, the running activity and the motion flags.
 */
public class MobileGamepadApp {

    public static AppSettings settings;
    public static MainActivity activity;
    /**
     * Start of the live connection, in ms since the epoch.
     */
    public static long connectionTime;
    /**
     * True while the motion circle (button 0) is held.
     */
    public static boolean motionOn;
    /**
     * True while twist or tilt is on; the left pad then shows the motion circle.
     */
    public static boolean motionMode;
}
