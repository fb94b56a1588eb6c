package com.mitetia.mobilegamepad.connections.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mitetia.mobilegamepad.core.MgException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothClient {
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mSocket;
	private BluetoothListener mListener;
	private BluetoothStateListener mBluetoothStateListener;
	private ArrayList<BluetoothDevice> mDevices;
	private Activity activity;
	private String mDeviceAddress;
	private final String TAG = "BLUETOOTH";
	public final int REQUEST_ENABLE_BT = 10024;

	private UUID uuid = UUID.fromString("a6cf35f0-b93a-11de-8a39-08002009c666");

	public BluetoothClient(Activity activity) {
		this.activity = activity;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setListener(BluetoothListener listener) {
		this.mListener = listener;
	}

	public BluetoothListener getListener() {
		return this.mListener;
	}

	public boolean isConnected() {
		if(this.mSocket != null)
			return this.mSocket.isConnected();

		return false;
	}

	public boolean isBluetoothAvailable() {
		return this.mBluetoothAdapter != null;
	}

	public boolean isBluetoothEnabled() {
		if(this.mBluetoothAdapter == null) {
			return false;
		}
		return this.mBluetoothAdapter.isEnabled();
	}

	public void setDeviceAddress(String address) {
		this.mDeviceAddress = address;
	}

	public String getDeviceAddress() {
		return this.mDeviceAddress;
	}

	public ArrayList<BluetoothDevice> getDevices() {
		if(this.mBluetoothAdapter == null) {
			return null;
		}
		mDevices = new ArrayList<>();
		for(BluetoothDevice device: this.mBluetoothAdapter.getBondedDevices()){
			mDevices.add(device);
		}
		return mDevices;
	}


	public void enableBluetooth(BluetoothStateListener listener) {
		this.mBluetoothStateListener = listener;
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == REQUEST_ENABLE_BT) {
			// Make sure the request was successful
			boolean state = resultCode == Activity.RESULT_OK;
			if(this.mBluetoothStateListener != null)
				this.mBluetoothStateListener.onStateChanged(state);
		}
	}

	public void send(String data) {
		if(this.mSocket == null || !this.mSocket.isConnected()) {
			return;
		}
		try {
			this.mSocket.getOutputStream().write((data + "\0").getBytes());

		} catch (IOException e) {
			Log.d(TAG+ "_COMMS", e.getMessage());
		}
	}

	public void connect() {
		if(this.mBluetoothAdapter == null) {
			if(this.mListener != null) {
				mListener.onError(new MgException("Empty BluetoothAdapter", false));
			}
			return;
		}

		@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> connectThread = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					BluetoothDevice device = getDeviceFromAddress(mDeviceAddress);
					if(device != null) {
						if(mSocket != null)
							mSocket.close();
						mSocket = device.createRfcommSocketToServiceRecord(uuid);
						mBluetoothAdapter.cancelDiscovery();
						mSocket.connect();
					}
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if(mSocket != null && mSocket.isConnected()) {
					if(mListener != null) {
						mListener.onConnect();
					}
					BluetoothSocketListener bsl = new BluetoothSocketListener(mSocket);
					Thread messageListener = new Thread(bsl);
					messageListener.start();
				}else {
					if(mListener != null) {
						mListener.onError(new MgException("Please check that your server application is running.", true));
					}
				}
			}
		};

		connectThread.execute();
	}

	public void disconnect() {
		if(this.mSocket == null) {
			return;
		}
		try {
			this.mSocket.close();
			if(this.mListener != null)
				this.mListener.onDisconnect("disconnected");
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	private BluetoothDevice getDeviceFromAddress(String address) {
		if(this.mDevices == null) {
			getDevices();
		}

		if(this.mDevices == null)  {
			return null;
		}

		for(int i = 0; i < this.mDevices.size(); i++) {
			if(this.mDevices.get(i).getAddress().equals(address)) {
				return this.mDevices.get(i);
			}
		}

		return null;
	}


	private class BluetoothSocketListener implements Runnable {
		private BluetoothSocket mSocket;
		public BluetoothSocketListener(BluetoothSocket socket) {
			this.mSocket = socket;
		}

		@Override
		public void run() {
			int buffer_size = 1024;

			byte [] buffer = new byte[buffer_size];
			int bytes = 0;

			while (true) {
				try {
					String readMessage = "";

					bytes = mSocket.getInputStream().read(buffer);
					
					// A chunk without a trailing terminator means more data follows
					while (bytes > 0 && buffer[bytes-1] != 0) {
						readMessage += new String(buffer, 0, bytes);
						bytes = mSocket.getInputStream().read(buffer);
					}
					if(bytes == -1) {
						throw new IOException("Connection closed by the server.");
					}
					readMessage += new String(buffer, 0, --bytes);

					String[] messages = readMessage.split("[\u0000]");

					if(mListener != null) {
						for(int i = 0; i < messages.length; i ++) {
							mListener.onMessage(messages[i]);
						}
					}
				} catch (IOException e) {
					Log.d(TAG+ "_COMMS", e.getMessage());
					// A socket closed by disconnect() ends the reader quietly: disconnect() reports it.
					if(mListener != null && mSocket.isConnected()) {
						mListener.onDisconnect(e.getMessage());
						mListener.onError(new MgException(e.getMessage(), false));
					}
					return;
				}
			}
		}
	}

	public interface BluetoothListener {
		void onConnect();
		void onMessage(String msg);
		void onDisconnect(String message);
		void onError(Exception e);

	}

	public interface BluetoothStateListener {
		void onStateChanged(boolean state);
	}
}
