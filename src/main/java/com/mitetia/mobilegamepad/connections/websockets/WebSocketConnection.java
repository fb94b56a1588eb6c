/*
 * Connects to a WebSocket server at the given host, encrypting each outgoing text and decrypting
 * each incoming one with the inherited encryption object before passing it to the inherited
 * listeners. connect builds a new client whose callbacks update the shared connected and lastError
 * fields and forward connect, data, disconnect and error events. It also starts a timer thread
 * that reports a timeout if neither a connection nor an error arrives in time. disconnect sets a
 * flag so that later error callbacks are skipped until the next connect clears it.
 */
package com.mitetia.mobilegamepad.connections.websockets;

import com.mitetia.mobilegamepad.connections.core.BaseConnection;
import com.mitetia.mobilegamepad.core.MgException;

import java.net.URI;

public class WebSocketConnection extends BaseConnection {

    private WebSocketClient client;
    private Thread timeoutThread;
    private final String TAG = "WebSocketClient";
    private String host;
    private int port = 12400;
    private String address;
    private String lastError;
    private int timeout = 10000;

    public WebSocketConnection(String host) {
        this.host = host;

        int colon = host.indexOf(":");

        address = "ws://" + this.host;

        if(colon == -1)
            address += ":" + this.port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public String getAddress() {return address;}
    public String getIP() {
        return host;
    }
    public String getLastError() {return lastError;}

    @Override
    public void connect() {

        // Cleared so that errors from this new attempt reach the listeners again after an earlier
        // disconnect.
        forceDisconnected = false;

        client = new WebSocketClient(URI.create(address), new WebSocketClient.WebSocketListener() {
            @Override
            public void onConnect() {

                lastError = null;
                connected = true;

                if (listeners != null) {
                    listeners.onConnected();
                }
            }

            @Override
            public void onMessage(String message)
            {
                // Messages that decrypt to null are dropped; the others are passed on with the
                // host as their source.
                String decryptedMessage = encryption.decrypt(message);

                if(listeners != null && decryptedMessage != null)
                    listeners.onDataReceived(decryptedMessage, host);
            }

            // Binary frames are ignored.
            @Override
            public void onMessage(byte[] data) {
            }

            @Override
            public void onDisconnect(int code, String reason) {

                lastError = reason;
                connected = false;

                if(listeners != null)
                    listeners.onDisconnected();
            }

            @Override
            public void onError(Exception error) {

                if(forceDisconnected)
                    return;

                lastError = error.getMessage();
                connected = false;

                if(listeners != null) {
                    listeners.onDisconnected();
                    listeners.OnError(new MgException(error.getMessage(), true));
                }
            }
        }, null);

        // Clearing the old error first keeps it from suppressing this attempt's timeout report;
        // the timer starts before client.connect.
        lastError = null;
        timeoutLock();
        client.connect();

    }

    @Override
    public void disconnect() {

        if (client != null && client.isConnected())
        {
            client.disconnect();

            forceDisconnected = true;
        }
    }

    @Override
    public void send(String text) {

        // Text is dropped silently when there is no open client.
        if (client == null || !client.isConnected())
            return;

        String encryptedText = encryption.encrypt(text);

        client.send(encryptedText);
    }

    /**
     * After timeout ms (default 10000), reports "Connection Timeout." only if still not connected
     * and no error was recorded; onDisconnect and onError set lastError, which suppresses it, as
     * does a later connect, which starts its own timeout.
     */
    private void timeoutLock() {

        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeout);

                    if (lastError != null || timeoutThread != Thread.currentThread())
                        return;

                    if (!connected && listeners != null && lastError == null)
                        listeners.OnError(new MgException("Connection Timeout.", true));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        timeoutThread.start();
    }
}
