/*
 * Key message strings of the form key code, colon, state, built from four direction codes and
 * three states.
 */
package com.mitetia.mobilegamepad.core;

public class Constants {
	
	// Key Codes Contants
	public static String BACKWARD = "5";
	public static String FORWARD = "4";
	public static String RIGHT = "3";
	public static String LEFT = "2";
	
	/**
	 * The state codes are 2 for press, 0 for down and 1 for up, which does not follow their
	 * declaration order.
	 */
	public static String STATE_PRESS = "2";
	public static String STATE_DOWN = "0";
	public static String STATE_UP = "1";

	public static String DELIMITER = ":";
	
	/**
	 * For example BACKWARD_DOWN is "5:0" and LEFT_CLICK is "2:2". These strings are built once at
	 * class load, so later changes to the non-final parts leave them unchanged.
	 */
	public static String BACKWARD_DOWN = BACKWARD + DELIMITER + STATE_DOWN;
	public static String FORWARD_DOWN = FORWARD + DELIMITER + STATE_DOWN;
	public static String RIGHT_DOWN = RIGHT + DELIMITER + STATE_DOWN;
	public static String LEFT_DOWN = LEFT + DELIMITER + STATE_DOWN;

	public static String BACKWARD_UP = BACKWARD + DELIMITER + STATE_UP;
	public static String FORWARD_UP = FORWARD + DELIMITER + STATE_UP;
	public static String RIGHT_UP = RIGHT + DELIMITER + STATE_UP;
	public static String LEFT_UP = LEFT + DELIMITER + STATE_UP;
	
	public static String BACKWARD_CLICK = BACKWARD + DELIMITER + STATE_PRESS;
	public static String FORWARD_CLICK = FORWARD + DELIMITER + STATE_PRESS;
	public static String RIGHT_CLICK = RIGHT + DELIMITER + STATE_PRESS;
	public static String LEFT_CLICK = LEFT + DELIMITER + STATE_PRESS;
	
}
