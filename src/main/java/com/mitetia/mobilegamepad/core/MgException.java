/*
 * Exception with a visible flag, set only by the first constructor and false otherwise, and an
 * error number, set by the other two and 0 otherwise.
 */
package com.mitetia.mobilegamepad.core;

public class MgException extends Exception{

	private boolean visible;
	private int number = 0;

	public MgException(String message, boolean visible) {
		super(message);
		this.visible = visible;
	}

	public MgException(String message, int number) {
		super(message);
		this.number = number;
	}
	
	public MgException(String message, int number, Throwable cause) {
		super(message, cause);
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public boolean isVisible() {return visible;}

}
