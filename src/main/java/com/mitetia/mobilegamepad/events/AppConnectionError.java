/*
 * Event object that carries the exception from a failed connection.
 */
package com.mitetia.mobilegamepad.events;

public class AppConnectionError {

    Exception error;

    public AppConnectionError(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
