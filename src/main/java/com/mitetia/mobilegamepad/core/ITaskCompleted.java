package com.mitetia.mobilegamepad.core;

//interface for async activities
public interface ITaskCompleted {

	/**
	 * Receives the exception, if any, and the result of an async task.
	 */
	void onCompleted(Exception ex, Object o);
}
