/*
 * Checks the Wifi connection flow against a WebSocket server started by AppTestBase. It covers
 * connecting from the picker, the games list, volume keys, and the details dialog with its
 * disconnect button. It also covers reconnecting on relaunch, error dialogs, an outdated server
 * and messages the server pushes.
 */
package com.mitetia.mobilegamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitetia.mobilegamepad.connections.core.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pcserver.ServerProtocol;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest extends AppTestBase {

    private void connect() {
        connectWifi(serverAddress());
        waitConnected();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void connectsFromTheWifiPageAndSendsButtons() throws Exception {
        ServerProtocol pc = startServer("1.1.0.0");
        launch();
        connect();

        // A Wifi connection shows its address in the subtitle and leaves lastConnection at 1 and
        // serverIP at the address, the pair failedAutoConnectForgetsTheLastConnection seeds under
        // "lconnection" and "sip".
        assertEquals("Wifi: " + serverAddress(), activity.getSupportActionBar().getSubtitle());
        assertEquals(1, MobileGamepadApp.settings.lastConnection);
        assertEquals(serverAddress(), MobileGamepadApp.settings.serverIP);
        shadowOf(activity).clickMenuItem(R.id.action_start_game);
        waitFor(() -> pc.received.contains("key 102 press"));
        assertTrue(pc.received.contains("keys mode on"));
    }

    @Test
    public void gamesListChoiceVolumeAndDisconnect() throws Exception {
        ServerProtocol pc = startServer("1.1.0.0", "Doom", "Quake");
        launch();
        connect();
        // Waiting for currentAudio to reach 50 gives a known start, so one volume-up press shows
        // as "volume 55", a step of 5.
        waitFor(() -> activity.currentAudio == 50);

        shadowOf(activity).clickMenuItem(R.id.action_games);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog games = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Game", shadowOf(games).getTitle().toString());
        // Index 1 of the offered games Doom and Quake is Quake.
        shadowOf(games).clickOnItem(1);
        waitFor(() -> pc.received.contains("game Quake chosen"));

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> pc.received.contains("volume 55"));

        shadowOf(activity).clickMenuItem(R.id.action_connection);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Wifi Connection", ((TextView) info.findViewById(R.id.dialog_connection_details_connection_text)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.dialog_connection_details_time_text)).getText().toString().startsWith("Duration 00:00:"));
        info.findViewById(R.id.view_connection_info_button_disconnect).performClick();
        waitFor(() -> pc.received.contains("client left") && "Not connected".equals(activity.getSupportActionBar().getSubtitle()));
        assertFalse(info.isShowing());
    }

    @Test
    public void relaunchConnectsByItself() throws Exception {
        ServerProtocol pc = startServer("1.1.0.0");
        launch();
        connect();
        relaunch();
        // Advances the main looper's clock by two seconds so work posted with a delay at launch
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitConnected();
        // Exactly two "client connected" lines, one per launch, so the relaunch opened one new
        // connection and no more.
        assertEquals(2, pc.received.stream().filter("client connected"::equals).count());
    }

    @Test
    public void connectionErrors() throws Exception {
        launch();
        // 300 is over 255, the largest IPv4 octet, so the address is rejected with a dialog.
        connectWifi("300.1.1.1");
        assertEquals("Invalid IP Address", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Nothing listens on the port from freePort(), so the attempt is refused; the Wifi page
        // then stays open with its button reading Connect for another try.
        typeAddressAndConnect("127.0.0.1:" + freePort());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).contains("refused"));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.dialog_connection_wifi).getVisibility());
        assertEquals("Connect", ((TextView) picker.findViewById(R.id.dialog_connection_close)).getText().toString());
    }

    @Test
    public void failedAutoConnectForgetsTheLastConnection() throws Exception {
        // commit() writes synchronously, so the stored Wifi connection to a dead port is in place
        // before launch reads it; the failed auto-connect must reset lastConnection to 0 and leave
        // the picker showing.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("lconnection", 1).putString("sip", "127.0.0.1:" + freePort()).commit();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> MobileGamepadApp.settings.lastConnection == 0);
        assertTrue(picker.isShowing());
    }

    @Test
    public void serverMessages() throws Exception {
        ServerProtocol pc = startServer("1.0.0.0");
        launch();
        connect();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Mobile Gamepad server version 1.1.0.0 is required."));

        shadowOf(activity).clickMenuItem(R.id.action_games);
        waitFor(() -> "Games/Apps list is empty".equals(ShadowToast.getTextOfLatestToast()));

        // reset() drops the version dialog, so the assertNull below sees only what the two
        // broadcasts raise: neither the plain "100|Doom" nor the encrypted "200|70" shows a
        // dialog, and the latter sets currentAudio to 70.
        ShadowAlertDialog.reset();
        server.broadcast("100|Doom");
        server.broadcast(new Encryption().encrypt("200|70"));
        waitFor(() -> activity.currentAudio == 70);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
