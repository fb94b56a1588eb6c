package com.mitetia.mobilegamepad.core;

/**
 * Passed first to sendPacket; this code only sends set.
 */
public enum RequestType {
	//get info
	get,
	
	//send info
	set

}
