package com.mitetia.mobilegamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.mitetia.mobilegamepad.connections.core.Encryption;
import com.mitetia.mobilegamepad.events.AppDisconnected;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import pcserver.ServerProtocol;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest extends AppTestBase {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    private final ServerProtocol pc = new ServerProtocol("1.1.0.0", "Doom");
    private BluetoothDevice device;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("Gaming PC");
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // the socket the app will get for the device: the PC server stand-in answers on its streams
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Thread pcThread = new Thread(() -> {
            try {
                pc.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            } catch (IOException ignored) {
            }
        });
        pcThread.setDaemon(true);
        pcThread.start();
    }

    private ListView devices() {
        return picker.findViewById(R.id.dialog_connection_bluetooth_devices);
    }

    private String hint() {
        TextView hint = picker.findViewById(R.id.dialog_connection_bluetooth_hint);
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    @Test
    public void connectsToATappedPairedDevice() {
        launch();
        pick(1);
        assertEquals("Gaming PC", devices().getAdapter().getItem(0));
        devices().performItemClick(null, 0, 0);
        waitConnected();

        assertEquals("Bluetooth: " + ADDRESS, activity.getSupportActionBar().getSubtitle());
        assertEquals(ADDRESS, MobileGamepadApp.settings.bluetoothDevice);
        assertEquals(2, MobileGamepadApp.settings.lastConnection);
        shadowOf(activity).clickMenuItem(R.id.action_start_game);
        waitFor(() -> pc.received.contains("key 102 press"));
        assertTrue(pc.received.contains("keys mode on"));
        waitFor(() -> activity.currentAudio == 50);

        shadowOf(activity).clickMenuItem(R.id.action_games);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Select Game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    public static class Disconnects {
        public volatile int count;

        @Subscribe
        public void on(AppDisconnected event) {
            count++;
        }
    }

    private void relaunchConnected() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("lconnection", 2).putString("bdev", ADDRESS).commit();
        launch();
        waitConnected();
    }

    @Test
    public void relaunchReconnectsAndDisconnectClosesTheSocket() throws Exception {
        relaunchConnected();
        Disconnects disconnects = new Disconnects();
        EventBus.getDefault().register(disconnects);

        shadowOf(activity).clickMenuItem(R.id.action_connection);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth Connection", ((TextView) info.findViewById(R.id.dialog_connection_details_connection_text)).getText().toString());
        info.findViewById(R.id.view_connection_info_button_disconnect).performClick();
        waitFor(() -> "Not connected".equals(activity.getSupportActionBar().getSubtitle()));
        assertFalse(socket.isConnected());
        // the reader of the closed socket reports nothing more when its stream ends
        shadowOf(socket).getInputStreamFeeder().close();
        Thread.sleep(300);
        assertEquals(1, disconnects.count);
    }

    @Test
    public void messagesSplitAcrossReadsArriveWholeAndTheServerClosingDisconnects() throws Exception {
        relaunchConnected();
        waitFor(() -> activity.currentAudio == 50);
        OutputStream pcOut = shadowOf(socket).getInputStreamFeeder();
        String volume = new Encryption().encrypt("200|70");
        pcOut.write(volume.substring(0, 3).getBytes());
        pcOut.flush();
        Thread.sleep(300);
        pcOut.write((volume.substring(3) + "\0").getBytes());
        waitFor(() -> activity.currentAudio == 70);

        pcOut.close();
        waitFor(() -> "Not connected".equals(activity.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void bluetoothOffIsTurnedOnAndTheListRefreshes() {
        shadowOf(adapter).setEnabled(false);
        launch();
        pick(1);
        assertEquals(activity.getString(R.string.dialog_connection_bluetooth_hint), hint());
        TextView button = picker.findViewById(R.id.dialog_connection_close);
        assertEquals("Enable Bluetooth", button.getText().toString());

        button.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertNull(hint());
        assertEquals(1, devices().getAdapter().getCount());
    }

    @Test
    public void noPairedDeviceAndNoAdapter() {
        shadowOf(adapter).setBondedDevices(Set.of());
        launch();
        pick(1);
        assertEquals(activity.getString(R.string.dialog_connection_bluetooth_add_device_hint), hint());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        relaunch();
        pick(1);
        assertEquals("Bluetooth is not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refusedPermissionsLeadToTheAppSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        launch();
        pick(1);
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(request).getNextStartedActivity().getAction());
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.mitetia.mobilegamepad", settings.getDataString());
    }
}
