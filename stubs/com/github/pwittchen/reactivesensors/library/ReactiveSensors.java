/*
 * Stand-in for the ReactiveSensors library in the RxJava 3 form this app calls (only an RxJava 2
 * build with other names is served): a small working replacement on Android's SensorManager,
 * written for this project, with only the members the app uses.
 */
package com.github.pwittchen.reactivesensors.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;

public class ReactiveSensors {

    private final SensorManager sensorManager;

    public ReactiveSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean hasSensor(int sensorType) {
        return sensorManager.getDefaultSensor(sensorType) != null;
    }

    /**
     * Emits the readings and accuracy changes of the given sensors while subscribed; the
     * listener is unregistered when the subscription ends.
     */
    public Flowable<ReactiveSensorEvent> observeManySensors(int samplingPeriodInUs, int... sensorTypes) {
        return Flowable.create(emitter -> {
            SensorEventListener listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    emitter.onNext(new ReactiveSensorEvent(event, true));
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    emitter.onNext(new ReactiveSensorEvent(null, false));
                }
            };
            for (int type : sensorTypes)
                sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), samplingPeriodInUs);
            emitter.setCancellable(() -> sensorManager.unregisterListener(listener));
        }, BackpressureStrategy.BUFFER);
    }
}
