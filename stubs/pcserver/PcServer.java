/*
 * Stand-in for the PC server, which can't be had: a WebSocket server on a port of this machine
 * that speaks the app's protocol through ServerProtocol.
 * Start: mvn -q compile exec:java -Dexec.mainClass=pcserver.PcServer -Dexec.args="12400 Game1 Game2"
 */
package pcserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class PcServer extends WebSocketServer {

    public final ServerProtocol protocol;
    public final CountDownLatch started = new CountDownLatch(1);

    public PcServer(int port, ServerProtocol protocol) {
        super(new InetSocketAddress(port));
        this.protocol = protocol;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        protocol.say("listening on port " + getPort());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        protocol.say("client connected");
        protocol.greeting().forEach(conn::send);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String reply = protocol.handle(message);
        if (reply != null)
            conn.send(reply);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        protocol.say("client left");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        protocol.say("error: " + ex.getMessage());
    }

    /**
     * Arguments: the port, then the games to offer.
     */
    public static void main(String[] args) {
        String[] games = Arrays.copyOfRange(args, 1, args.length);
        new PcServer(Integer.parseInt(args[0]), new ServerProtocol("1.1.0.0", games)).start();
    }
}
