package com.mitetia.mobilegamepad.connections.core;

/**
 * A link to the PC server: the transports encrypt what they send and decrypt what they receive.
 */
public abstract class BaseConnection {

    protected boolean connected;
    protected boolean forceDisconnected;
    protected IConnectionListener listeners;
    protected Encryption encryption = new Encryption();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void send(String message);

    public boolean isConnected() {
        return connected;
    }

    public void setListeners(IConnectionListener listeners) {
        this.listeners = listeners;
    }

    public IConnectionListener getListeners() {
        return listeners;
    }
}
