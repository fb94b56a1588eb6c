/*
 * Turns phone orientation from the accelerometer and magnetometer into left, right, forward and
 * backward key presses that are sent as packets. The constructor subscribes to whichever of the
 * two sensors exist. Each event stores the latest gravity or magnetic vector. Once both are
 * present, it computes orientation angles and clears both vectors. Tilting and twisting handlers
 * then compare the angles with fixed thresholds. They send key down or up packets through the
 * PacketFactory and record each key's state in a map, so a press is only sent on a change. When
 * the global motion flag turns off, all four keys are released once. dispose() ends the sensor
 * subscription.
 */
package com.mitetia.mobilegamepad.emulation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.github.pwittchen.reactivesensors.library.ReactiveSensorEvent;
import com.github.pwittchen.reactivesensors.library.ReactiveSensors;
import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.connections.PacketFactory;
import com.mitetia.mobilegamepad.core.CommandType;
import com.mitetia.mobilegamepad.core.Constants;
import com.mitetia.mobilegamepad.core.RequestType;
import com.mitetia.mobilegamepad.utils.GMath;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MotionSensorsHandler {

    private static final int UPDATE_THRESHOLD = 10;
    private static final String TAG = "MOTION_SENSORS";
    /**
     * Static, so the value is shared by every instance; it widens the twist dead zone on both
     * sides, e.g. with 5 right fires at 15 degrees or more and left below -15.
     */
    private static float sensitivity;
    private final PacketFactory packets;
    private final ReactiveSensors sensors;
    /**
     * Maps a key to whether its last sent state was down; a missing key counts as up.
     */
    private final HashMap<String, Boolean> mKeysState;
    private Disposable subscription;

    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * Set on every event while motion is enabled, so that the first event after it is disabled
     * releases all keys exactly once.
     */
    private boolean mRequireReset = false;
    /**
     * Twist thresholds in degrees, compared against the pitch angle; the tilt range below is
     * asymmetric, from -5 to 20.
     */
    private float Z_RESET_MIN = -10.f;
    private float Z_RESET_MAX = 10.f;
    private float Y_RESET_MIN = -5.f;
    private float Y_RESET_MAX = 20.f;

    public MotionSensorsHandler(Context context, PacketFactory packets) {
        mGravity = new float[3];
        mGeomagnetic = new float[3];
        this.packets = packets;
        sensors = new ReactiveSensors(context);
        mKeysState = new HashMap<>();
        initialize();
    }

    /**
     * Unboxes the list in order; an empty list gives an empty array.
     */
    private int[] buildIntArray(List<Integer> array) {
        int[] ret = new int[array.size()];
        int i = 0;
        for (Integer e : array)
            ret[i++] = e;
        return ret;
    }

    /**
     * Only subscribes to sensor types the device reports, so the list may hold one type or none.
     */
    private void initialize() {
        List<Integer> sensorsList = new ArrayList<>();
        if (sensors.hasSensor(Sensor.TYPE_ACCELEROMETER))
            sensorsList.add(Sensor.TYPE_ACCELEROMETER);

        if (sensors.hasSensor(Sensor.TYPE_MAGNETIC_FIELD))
            sensorsList.add(Sensor.TYPE_MAGNETIC_FIELD);

        // Reads sensors on the computation scheduler, drops events whose values did not change,
        // and delivers on the main thread, so all handler state is touched from that one thread.
        subscription = sensors.observeManySensors(SensorManager.SENSOR_DELAY_GAME, buildIntArray(sensorsList))
                .subscribeOn(Schedulers.computation())
                .filter(ReactiveSensorEvent::sensorChanged)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReactiveSensorEvent>() {
                    @Override
                    public void accept(ReactiveSensorEvent sensorEvent) throws Throwable {

                        // Besides gating, this call releases held keys on the first event after
                        // motion is turned off.
                        if (!isMotionEnabled()) return;

                        Sensor sensor = sensorEvent.sensorEvent().sensor;
                        float[] R = new float[9];
                        float[] I = new float[9];
                        float[] orientation = new float[3];
                        float[] angles = new float[3];
                        boolean success = false;

                        //  Gravity, G
                        if(sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                            mGravity = sensorEvent.sensorValues();

                        //  Magnetic Field
                        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                            mGeomagnetic = sensorEvent.sensorValues();

                        if (mGravity != null && mGeomagnetic != null) {
                            // SensorManager returns false when the gravity reading is too weak to
                            // define an orientation, e.g. in free fall; no keys change then.
                            success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                            if (success) {
                                SensorManager.getOrientation(R, orientation);
                                float Z  = GMath.radToDegree(orientation[0]);       //  Azimuth
                                // Pitch is negated so that tilting the top edge down gives
                                // positive degrees.
                                float Y = GMath.radToDegree(orientation[1]) * -1.f;
                                // Roll is shifted by 90 and wrapped into (-180, 180]; Java's %
                                // keeps the sign, e.g. roll 100 gives 190 and then -170, while
                                // roll -120 gives -30.
                                float X = (GMath.radToDegree(orientation[2]) + 90.f) % 360.f;
                                if (X > 180.f) X = X - 360.f;
                                angles[0] = Z;
                                angles[1] = X;  //  used for tilting
                                angles[2] = Y;  //  used for twisting

                                // Wait for fresh readings of both sensors before the next update
                                mGravity = null;
                                mGeomagnetic = null;
                            }
                        }

                        // Keys are only updated on events that produced a fresh orientation.
                        if (success) {
                            handleTilting(angles);
                            handleTwisting(angles);
                        }


                    }
                });
    }

    /**
     * Reads the app-wide flag on each event and releases all keys when it has just switched from
     * on to off.
     */
    private boolean isMotionEnabled() {
        boolean bEnabled = MobileGamepadApp.motionOn;
        if (bEnabled) mRequireReset = true;
        else if (mRequireReset) {
            remoteResetAllMotions();
            mRequireReset = false;
        }
        return bEnabled;
    }

    /**
     * Sends an up packet for each of the four keys even if one is already up.
     */
    private void remoteResetAllMotions() {
        resetKeyState(Constants.LEFT);
        resetKeyState(Constants.RIGHT);
        resetKeyState(Constants.FORWARD);
        resetKeyState(Constants.BACKWARD);
    }

    /**
     * Ends the sensor subscription, which unregisters its listeners.
     */
    public void dispose() {
        subscription.dispose();
    }

    public void setSensitivity(float value) {
        sensitivity = value;
    }

    /**
     * Requires both sensors, whereas initialize subscribes with whichever are present.
     */
    public boolean hasSensors() {
        return sensors.hasSensor(Sensor.TYPE_ACCELEROMETER) && sensors.hasSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Runs only when the accelerometer setting is on, using the pitch angle. Above the upper
     * threshold it presses right, and below the lower one it presses left, releasing the opposite
     * key first. Between them it releases whichever is held. A key is only pressed when it is
     * currently up, so holding a pose sends no repeats.
     */
    private void handleTwisting(float[] values) {
        if (!MobileGamepadApp.settings.accelerometer) return;
        float z  = values[2];

        if (z >= Z_RESET_MAX + sensitivity) {
            if (isKeyUp(Constants.RIGHT)) {
                setKeyState(Constants.LEFT, Constants.STATE_UP);
                setKeyState(Constants.RIGHT, Constants.STATE_DOWN);
            }

        } else if (z < Z_RESET_MIN - sensitivity) {
            if (isKeyUp(Constants.LEFT)) {
                setKeyState(Constants.RIGHT, Constants.STATE_UP);
                setKeyState(Constants.LEFT, Constants.STATE_DOWN);
            }
        } else {
            if (!isKeyUp(Constants.LEFT)) resetKeyState(Constants.LEFT);
            if (!isKeyUp(Constants.RIGHT)) resetKeyState(Constants.RIGHT);
        }

    }

    /**
     * Runs only when the gyroscope setting is on, using the wrapped roll angle with no sensitivity
     * offset. For example, 25 degrees presses forward, -8 presses backward, and 0 releases either
     * one.
     */
    private void handleTilting(float[] values) {
        if (!MobileGamepadApp.settings.gyroscope) return;
        float Y  = values[1];

        if (Y >= Y_RESET_MAX) {
            if (isKeyUp(Constants.FORWARD)) {
                setKeyState(Constants.BACKWARD, Constants.STATE_UP);
                setKeyState(Constants.FORWARD, Constants.STATE_DOWN);
            }
        } else if (Y < Y_RESET_MIN) {
            if (isKeyUp(Constants.BACKWARD)) {
                setKeyState(Constants.FORWARD, Constants.STATE_UP);
                setKeyState(Constants.BACKWARD, Constants.STATE_DOWN);
            }
        } else {
            if (!isKeyUp(Constants.FORWARD)) resetKeyState(Constants.FORWARD);
            if (!isKeyUp(Constants.BACKWARD)) resetKeyState(Constants.BACKWARD);
        }

    }

    /**
     * An unknown key or a stored false both count as up.
     */
    private boolean isKeyUp(String key) {
        Boolean state = mKeysState.get(key);
        return state == null || !state;
    }

    /**
     * Packet data is the key, the delimiter, then the state; the map records down only when the
     * state equals STATE_DOWN.
     */
    private void setKeyState(String key, String state) {
        String packet_data = key + Constants.DELIMITER + state;
        packets.sendPacket(RequestType.set, CommandType.keysData, packet_data);
        mKeysState.put(key, state.equals(Constants.STATE_DOWN));
    }

    /**
     * Always sends an up packet and marks the key up, whatever its recorded state.
     */
    private void resetKeyState(String key) {
        String packet_data = key + Constants.DELIMITER + Constants.STATE_UP;
        packets.sendPacket(RequestType.set, CommandType.keysData, packet_data);
        mKeysState.put(key, false);
    }
}
