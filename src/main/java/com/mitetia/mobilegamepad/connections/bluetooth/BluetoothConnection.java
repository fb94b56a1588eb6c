/*
 * Adapts BluetoothClient to BaseConnection. connect installs a client listener that keeps the
 * inherited connected flag and lastError in step with client events and forwards them to
 * listeners. Incoming text is decrypted with the inherited encryption before delivery. Outgoing
 * text is encrypted before the client appends its terminator and writes it.
 */
package com.mitetia.mobilegamepad.connections.bluetooth;

import android.app.Activity;

import com.mitetia.mobilegamepad.connections.core.BaseConnection;

public class BluetoothConnection extends BaseConnection {
	private final String TAG = "Bluetooth_Client_Connection";
	private BluetoothClient client;
	private Activity activity;
	private String lastError;

	public BluetoothConnection(Activity activity) {
		this.activity = activity;
		client = new BluetoothClient(this.activity);
	}

	public BluetoothClient getClient() {
		return this.client;
	}

	public String getLastError() {
		return this.lastError;
	}

	public void setDeviceAddress(String address) {
		this.client.setDeviceAddress(address);
	}

	public String getDeviceAddress() {
		return this.client.getDeviceAddress();
	}

	@Override
	public void connect() {
		this.client.setListener(new BluetoothClient.BluetoothListener() {
			@Override
			public void onConnect() {
				lastError = null;
				connected = true;
				if(listeners != null)
					listeners.onConnected();
			}

			@Override
			public void onMessage(String message) {
				// Runs on the client's reader thread, not the UI thread; a null result from
				// decrypt is not delivered.
				message = encryption.decrypt(message);
				if(listeners != null && message != null) {
					listeners.onDataReceived(message, "");
				}
			}

			@Override
			public void onDisconnect(String message) {
				lastError = message;
				connected = false;
				if(listeners != null)
					listeners.onDisconnected();
			}

			@Override
			public void onError(Exception e) {
				lastError = e.getMessage();
				connected = false;
				// A failed read calls onDisconnect and then this, so listeners can see
				// onDisconnected twice before OnError.
				if(listeners != null) {
					listeners.onDisconnected();
					listeners.OnError(e);
				}
			}
		});

		this.client.connect();
	}

	@Override
	public void disconnect() {
		if(this.client == null || !this.client.isConnected()) {
			return;
		}
		// client.disconnect reports it through onDisconnect above, which sets lastError to
		// "disconnected".
		this.client.disconnect();
	}

	@Override
	public void send(String message) {
		// Messages sent while no socket is connected are dropped, not queued.
		if(client == null || !client.isConnected())
			return;

		// Encrypt message before sending it
		message = encryption.encrypt(message);

		this.client.send(message);
	}
}
