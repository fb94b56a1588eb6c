/*
 * Stand-in for the ReactiveSensors library's event (see ReactiveSensors): one reading, or an
 * accuracy change, of a sensor.
 */
package com.github.pwittchen.reactivesensors.library;

import android.hardware.SensorEvent;

public class ReactiveSensorEvent {

    private final SensorEvent sensorEvent;
    private final boolean sensorChanged;

    ReactiveSensorEvent(SensorEvent sensorEvent, boolean sensorChanged) {
        this.sensorEvent = sensorEvent;
        this.sensorChanged = sensorChanged;
    }

    public boolean sensorChanged() {
        return sensorChanged;
    }

    public SensorEvent sensorEvent() {
        return sensorEvent;
    }

    /**
     * A copy of the reading, which the system may reuse for the next one.
     */
    public float[] sensorValues() {
        return sensorEvent.values.clone();
    }
}
