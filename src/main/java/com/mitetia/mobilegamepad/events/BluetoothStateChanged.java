package com.mitetia.mobilegamepad.events;

/**
 * Posted with the result of the request to turn Bluetooth on.
 */
public class BluetoothStateChanged {

    boolean state;

    public BluetoothStateChanged(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }
}
