package com.mitetia.mobilegamepad.connections.websockets;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * WebSocket client on Java-WebSocket; its callbacks run on the socket's own thread.
 */
public class WebSocketClient {

    private final org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(URI uri, WebSocketListener listener, Map<String, String> extraHeaders) {
        socket = new org.java_websocket.client.WebSocketClient(uri, extraHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.close();
    }

    public boolean isConnected() {
        return socket.isOpen();
    }

    public void send(String text) {
        socket.send(text);
    }

    public interface WebSocketListener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
