package com.mitetia.mobilegamepad.emulation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.connections.PacketFactory;
import com.mitetia.mobilegamepad.core.CommandType;
import com.mitetia.mobilegamepad.core.Constants;
import com.mitetia.mobilegamepad.core.RequestType;

// Handle the motion sensors output
@SuppressWarnings("SameParameterValue")
public class MotionHandler {

	/**
	 * Turns accelerometer tilt into key down/up packets, tracking each key's state so a DOWN or UP
	 * is sent only once per change.
	 */
	private PacketFactory packets;
	
	private static final String TAG = "MOTION_SENSORS";

	/**
	 * Minimum ms between processed samples; the filter still runs on every event.
	 */
	private static final int UPDATE_THRESHOLD = 10;
	
	private long mLastUpdate;
	
	private float aX;
	private float aY;
	
	private float[] sData = new float[12];

	private boolean motionReset = false;
	private boolean remoteXReset = false;
	private boolean remoteYReset = false;

	private boolean continuousMode = true;

    /**
     * g = 0.8*g + 0.2*x; starting at 0 with x = 10, g goes 2.0, 3.6, 4.88.
     */
    private final float mAlpha = 0.8f; //low pass constant
    private float[] mGravity = new float[3];

	private float lastAX = 0;
	private float lastAY = 0;

	private float zV = 0.0f;

	//pressed state of each key
	private boolean[] mStates = new boolean[4];

	//buffer value for key press (key down event)
	private float aFactor = 0.02f;
	/**
	 * Press thresholds always use aFactor; setSensitivity changes only the release thresholds.
	 */
	private float sensitivity = aFactor;

	//reference to accelerometer values
	private float ACCELEROMETER_MIN = 1.0f;
	private float ACCELEROMETER_MAX = -1.0f;

	public MotionHandler(PacketFactory packets) {
		this.packets = packets;
		mLastUpdate = System.currentTimeMillis();
	}

	public void setSensitivity(float value) {
		sensitivity = value;
	}
	
	//main handler
	public void handleSensors(SensorEvent event) {

		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		// With both modes off nothing is sent, not even the reset below.
		if(!MobileGamepadApp.settings.accelerometer && !MobileGamepadApp.settings.gyroscope)
			return;

		if (!MobileGamepadApp.motionOn) {

			// Sends all four UPs once per pause; cleared again on the next processed sample.
			if (!motionReset) {
				remoteResetAccelKeys();
				motionReset = true;
			}
			return;
		}

		mGravity[0] = lowPass(event.values[0], mGravity[0]);
		mGravity[1] = lowPass(event.values[1], mGravity[1]);
		mGravity[2] = lowPass(event.values[2], mGravity[2]);

		long actualTime = System.currentTimeMillis();
		if (actualTime - mLastUpdate > UPDATE_THRESHOLD) {

			mLastUpdate = actualTime;

			System.arraycopy(mGravity, 0, sData, 0, 3);

			motionReset = false;
			
			// aX is mapped to 10 - |aX|: zV < 0 gives 0, raw aX < 0 gives 10, raw 3 gives 7.
			aX = sData[0];
			aY = sData[1];
			zV = sData[2];

			//split into 2 -> avoid the extra/ignore values in accelerometer event. fix by acting 1 on 2 times (e.g from left side to right side, only act values from left -> right, ignore the inner values)
			if(zV < 0)
				aX = 10.0f;
			else if(aX < 0)
				aX = 0;

			//now show values on value 10, so that the direction things the same, no matter how we place the device
			aX = 10.0f - Math.abs(aX);

			//XY-Plane
			if(MobileGamepadApp.settings.accelerometer) {

				Log.i(TAG, String.valueOf(aY));

				// Right above 1, left below 1; the reset branch is reached only when aY is exactly
				// 1 or NaN.
				if (aY > 1f) {

					//check previous state of right button -> avoid repeatly sending key down
					if (aY >= lastAY + aFactor) {
						//send key "hold" down
						if (!mStates[0])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.RIGHT_DOWN);
						//set flag
						mStates[0] = true;
					} else if (lastAY - aY > sensitivity) {
						// Right releases after a drop of more than sensitivity since the last
						// processed sample.
						if (mStates[0])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.RIGHT_UP);
						mStates[0] = false;
					}

					remoteYReset = true;

				} else if (aY < 1f) {


					//check previous state of left button -> about same logic as above
					if (aY <= lastAY - aFactor) {
						//send key "hold" down
						if (!mStates[1])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.LEFT_DOWN);
						//set flag
						mStates[1] = true;
					} else if (lastAY - aY < -sensitivity) {
						// Left releases after a rise of more than sensitivity since the last
						// processed sample.
						if (mStates[1])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.LEFT_UP);
						mStates[1] = false;
					}

					remoteYReset = true;
				} else if (remoteYReset) {

					if (mStates[0])
						packets.sendPacket(RequestType.set, CommandType.keysData, Constants.RIGHT_UP);
					if (mStates[1])
						packets.sendPacket(RequestType.set, CommandType.keysData, Constants.LEFT_UP);

					mStates[0] = mStates[1] = false;

					remoteYReset = false;
				}
			}

			//ZX-Plane
			if(MobileGamepadApp.settings.gyroscope) {


				// Forward above 3.5, backward below 2.5; between them both are released once. With
				// default sensitivity 0.02, forward releases on a drop over 0.4 and backward on a
				// rise over 0.7.
				if (aX > 3.5) {

					//check previous state of forward button -> about same logic as above
					if (aX > lastAX + aFactor) {
						//send key "hold" down
						if (!mStates[2])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.FORWARD_DOWN);
						//set flag
						mStates[2] = true;
					} else if (lastAX - aX > sensitivity * 20) {
						if (mStates[2])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.FORWARD_UP);
						mStates[2] = false;
					}

					remoteXReset = true;

				} else if (aX < 2.5) {

					if (aX <= lastAX - aFactor) {
						//send key "hold" down
						if (!mStates[3])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.BACKWARD_DOWN);
						//set flag
						mStates[3] = true;
					} else if (lastAX - aX < -sensitivity * 35) {
						if (mStates[3])
							packets.sendPacket(RequestType.set, CommandType.keysData, Constants.BACKWARD_UP);
						mStates[3] = false;
					}

					remoteXReset = true;
				} else if (remoteXReset) {

					if (mStates[2])
						packets.sendPacket(RequestType.set, CommandType.keysData, Constants.FORWARD_UP);

					if (mStates[3])
						packets.sendPacket(RequestType.set, CommandType.keysData, Constants.BACKWARD_UP);

					mStates[2] = mStates[3] = false;

					remoteXReset = false;
				}
			}

			// Updated only on processed samples, so deltas span at least UPDATE_THRESHOLD ms.
			lastAX = aX;
			lastAY = aY;
		}
	}
	
	//reset on remote side
	private void remoteResetAccelKeys() {
		
		packets.sendPacket(RequestType.set, CommandType.keysData, Constants.LEFT_UP);
		packets.sendPacket(RequestType.set, CommandType.keysData, Constants.RIGHT_UP);
								
		packets.sendPacket(RequestType.set, CommandType.keysData, Constants.FORWARD_UP);
		packets.sendPacket(RequestType.set, CommandType.keysData, Constants.BACKWARD_UP);

		mStates[0] = mStates[1] = mStates[2] = mStates[3] = false;
	}
	
	//low-pass filter
	private float lowPass(float current, float gravity) {
		return gravity * mAlpha + current * (1 - mAlpha);
	}

	//high-pass filter
	private float highPass(float current, float gravity) {
		return current - gravity;
	}

}
