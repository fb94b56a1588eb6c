/*
 * Empty event type with no data; only its class identifies it.
 */
package com.mitetia.mobilegamepad.events;

public class AppDisconnected {
    public AppDisconnected() {
    }
}
