package com.mitetia.mobilegamepad.connections.core;

/**
 * Events of a connection; they may arrive on the connection's own threads.
 */
public interface IConnectionListener {

    void onConnected();

    void onDataReceived(String message, String host);

    void onDisconnected();

    void OnError(Exception error);
}
