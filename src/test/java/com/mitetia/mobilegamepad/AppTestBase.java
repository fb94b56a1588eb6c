package com.mitetia.mobilegamepad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pcserver.PcServer;
import pcserver.ServerProtocol;

/**
 * Launches MainActivity as Android would and drives it like a user, against the PC server
 * stand-in on this machine.
 */
public abstract class AppTestBase {

    protected PcServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Dialog picker;

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        picker = ShadowDialog.getLatestDialog();
        return activity;
    }

    protected void relaunch() {
        controller.pause().stop().destroy();
        launch();
    }

    protected ServerProtocol startServer(String version, String... games) throws Exception {
        server = new PcServer(freePort(), new ServerProtocol(version, games));
        server.start();
        server.started.await();
        return server.protocol;
    }

    protected String serverAddress() {
        return "127.0.0.1:" + server.getPort();
    }

    protected static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Taps a row of the picker's selector: 0 Wifi, 1 Bluetooth.
     */
    protected void pick(int row) {
        RecyclerView selector = picker.findViewById(R.id.dialog_connection_recycler_view_selector);
        selector.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 400, 400);
        selector.getChildAt(row).performClick();
        idle();
    }

    protected void connectWifi(String address) {
        pick(0);
        typeAddressAndConnect(address);
    }

    protected void typeAddressAndConnect(String address) {
        ((EditText) picker.findViewById(R.id.dialog_connection_wifi_text)).setText(address);
        picker.findViewById(R.id.dialog_connection_close).performClick();
        // the picker waits before its first connection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Waits until the connection is live and the app has taken it (the picker closes then).
     */
    protected void waitConnected() {
        waitFor(() -> activity.client != null && activity.client.isConnected() && !picker.isShowing());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, at most 10 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Robolectric clears the main looper between tests, which can strand the main-thread poster of
     * an earlier test's EventBus: each test gets its own bus, as each run of the app does.
     */
    @Before
    public void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDown() throws Exception {
        MobileGamepadApp.motionOn = false;
        if (controller != null)
            controller.pause().stop().destroy();
        if (server != null)
            server.stop(1000);
    }
}
