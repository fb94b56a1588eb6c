/*
 * Stand-in for the PC server, which can't be had: its side of the app's protocol. It decrypts
 * each packet with the app's own Encryption, prints in words what it got, answers the games-list
 * request with the games it was started with and keeps the volume it is set to. PcServer serves
 * it over WebSocket; serve() runs it over a pair of streams (a Bluetooth socket's).
 */
package pcserver;

import com.mitetia.mobilegamepad.connections.core.Encryption;
import com.mitetia.mobilegamepad.core.CommandType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerProtocol {

    private static final String[] KEY_STATES = {"down", "up", "press"};

    private final Encryption encryption = new Encryption();
    private final String version;
    private final String[] games;
    private int volume = 50;
    /**
     * Every line printed, in order.
     */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public ServerProtocol(String version, String... games) {
        this.version = version;
        this.games = games;
    }

    /**
     * The encrypted messages sent to a client that connects: the version, then the volume.
     */
    public List<String> greeting() {
        return List.of(encryption.encrypt("1010|" + version), encryption.encrypt("200|" + volume));
    }

    /**
     * Handles one encrypted packet "request|command|data"; answers the encrypted reply, or null.
     */
    public String handle(String message) {
        String packet = encryption.decrypt(message);
        if (packet == null) {
            say("packet that does not decrypt");
            return null;
        }
        String[] parts = packet.split("[|]", 3);
        CommandType command = CommandType.values()[Integer.parseInt(parts[1])];
        String[] data = parts[2].split(":");
        String reply = null;
        switch (command) {
            case keysData:
                say("key " + data[0] + " " + KEY_STATES[Integer.parseInt(data[1])]);
                break;
            case mouseData:
                say(data[0].equals("0") ? "stick " + data[1] + "," + data[2] : "stick centre");
                break;
            case settingsData:
                say("keys mode " + (data[0].equals("1") ? "on" : "off"));
                break;
            case generalData:
                if (data[0].equals("200")) {
                    volume = Integer.parseInt(data[1]);
                    say("volume " + volume);
                } else if (data.length > 1) {
                    say("game " + games[Integer.parseInt(data[1])] + " chosen");
                } else {
                    say("games list asked");
                    reply = games.length == 0 ? "100" : "100|" + String.join(":", games);
                }
                break;
            default:
                say(command + " " + parts[2]);
        }
        return reply == null ? null : encryption.encrypt(reply);
    }

    /**
     * Serves one client over a pair of streams, each message ended by '\0', until the input ends.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        for (String message : greeting())
            out.write((message + "\0").getBytes());
        StringBuilder packet = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c != 0) {
                packet.append((char) c);
                continue;
            }
            String reply = handle(packet.toString());
            packet.setLength(0);
            if (reply != null)
                out.write((reply + "\0").getBytes());
        }
    }

    void say(String line) {
        received.add(line);
        System.out.println(line);
    }
}
