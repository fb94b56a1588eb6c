/*
 * Builds text commands of the form requestOrdinal|commandOrdinal|data and hands them to the
 * current BaseConnection. sendPacket fills one reused StringBuilder. dispatchPacket sends it only
 * while the connection reports connected, then empties the buffer, so a packet built while
 * disconnected is dropped, not queued.
 */
package com.mitetia.mobilegamepad.connections;

import com.mitetia.mobilegamepad.connections.core.BaseConnection;
import com.mitetia.mobilegamepad.core.CommandType;
import com.mitetia.mobilegamepad.core.RequestType;

public class PacketFactory {
	private BaseConnection connection;
	private StringBuilder packet = new StringBuilder();


	public PacketFactory() {

	}

	public PacketFactory(BaseConnection connection) {
		this();
		this.connection = connection;
	}

	public void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	public void getGamesList() {
		sendPacket(RequestType.get, CommandType.generalData, "100");
	}

	public void startGame() {
		sendPacket(RequestType.set, CommandType.keysData, "102:2");
	}

	public void pauseGame() {
		sendPacket(RequestType.set, CommandType.keysData, "101:2");
	}

	public void setAudio(int data) {
		sendPacket(RequestType.set, CommandType.generalData, "200:" + data);
	}

	/**
	 * Uses enum ordinals, so reordering RequestType or CommandType changes the wire text;
	 * setAudio(3) yields both ordinals joined by bars, then "|200:3".
	 */
	public void sendPacket(RequestType requestType, CommandType commandType, String data) {
		packet.append(requestType.ordinal());
		packet.append("|");
		packet.append(commandType.ordinal());
		packet.append("|");
		packet.append(data);
		dispatchPacket();
	}

	private void dispatchPacket() {
		int packetLength = packet.length();
		if(packetLength == 0) return;
		if(this.connection != null && this.connection.isConnected()) {
			this.connection.send(packet.toString());
		}

		// Cleared whether or not it was sent, so the next packet starts from an empty buffer.
		packet.delete(0, packetLength);
	}

}
