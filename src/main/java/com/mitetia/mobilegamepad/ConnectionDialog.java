/*
 * Runs the connection picker dialog, which lets the user choose Wifi or Bluetooth, enter a server
 * address or pick a paired device, and then start the connection on the host activity. The current
 * screen is kept in mLayer, and updateUi maps each layer to a set of visible views. The same
 * Connect button does a different job on each layer. Starting a connection saves the current layer
 * in mPrevLayer and switches to LOADING. An AppConnectionError event on the EventBus then calls
 * resetDialog, which restores the saved layer. On opening, the dialog can reconnect on its own
 * using the stored settings, and it only does this once.
 */
package com.mitetia.mobilegamepad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mitetia.mobilegamepad.connections.bluetooth.BluetoothClient;
import com.mitetia.mobilegamepad.connections.bluetooth.BluetoothConnection;
import com.mitetia.mobilegamepad.connections.websockets.WebSocketConnection;
import com.mitetia.mobilegamepad.core.ConnectionLayer;
import com.mitetia.mobilegamepad.core.ITaskCompleted;
import com.mitetia.mobilegamepad.events.AppConnectionError;
import com.mitetia.mobilegamepad.events.AppResume;
import com.mitetia.mobilegamepad.events.BluetoothStateChanged;
import com.mitetia.mobilegamepad.graphics.gTools;
import com.mitetia.mobilegamepad.utils.netTools;
import com.mitetia.mobilegamepad.views.simpleadapter.SimpleAdapterEx;
import com.mitetia.mobilegamepad.views.simpleadapter.SimpleAdapterItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionDialog {
    private Dialog dialog;
    private final MainActivity context;
    /**
     * Delay in milliseconds before the first WebSocket connection starts. connectToWebSocket sets
     * it to 0, so only the first attempt waits.
     */
    public int dlgDelay = 2000;

    private ShimmerFrameLayout mLoader;
    private RecyclerView mConnectionSelector;
    private LinearLayout mWifi;
    private EditText mWifiText;
    private LinearLayout mBluetooth;

    private LinearLayout mBluetoothContents;
    private ListView mBluetoothDevices;
    private TextView mBluetoothHint;
    private BluetoothConnection mBluetoothConnection;

    private Button bBack;
    private Button bConnect;
    private TextView mTitle;

    /**
     * The layer to return to when a connection attempt in LOADING fails. It is set by
     * initConnectionLoader and read by resetDialog.
     */
    private ConnectionLayer mPrevLayer;
    private ConnectionLayer mLayer;
    private boolean autoConnect;
    /**
     * Set when a connection was started automatically from saved settings. If that attempt fails,
     * resetDialog clears lastConnection so the next opening does not retry it.
     */
    private boolean resetFlag;
    /**
     * Set only after the permission callback reports success. updateBluetoothUi and
     * updateBluetoothDevices do nothing until it is true.
     */
    private boolean areBluetoothPermissionsGranted;

    private SimpleAdapterEx mConnectionAdapter;


    public ConnectionDialog(MainActivity context) {
        this.mPrevLayer = ConnectionLayer.DEFAULT;
        this.mLayer = ConnectionLayer.DEFAULT;
        this.context = context;
        // A single BluetoothConnection is created per dialog and reused for every Bluetooth
        // attempt. connectToBluetooth hands this same object to the activity as its client.
        this.mBluetoothConnection = new BluetoothConnection(context);
    }

    public BluetoothClient getBluetoothClient() {
        return this.mBluetoothConnection.getClient();
    }

    /**
     * Builds a new Dialog on each call, sized to 80% of the screen height. It is not cancelable,
     * so closing goes through the key listener or the Connect/Close button. initialize must run
     * before dialog.show so the lists and the EventBus registration are ready.
     */
    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_connection);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (gTools.getScreenSize().y * 0.8));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(false);

        mTitle = dialog.findViewById(R.id.dialog_connection_title);
        mLoader = dialog.findViewById(R.id.dialog_connection_shimmer_loading);
        mConnectionSelector = dialog.findViewById(R.id.dialog_connection_recycler_view_selector);
        mWifi = dialog.findViewById(R.id.dialog_connection_wifi);
        mWifiText = dialog.findViewById(R.id.dialog_connection_wifi_text);
        mBluetooth = dialog.findViewById(R.id.dialog_connection_bluetooth);
        mBluetoothContents = dialog.findViewById(R.id.dialog_connection_bluetooth_contents);
        mBluetoothHint = dialog.findViewById(R.id.dialog_connection_bluetooth_hint);
        mBluetoothDevices = dialog.findViewById(R.id.dialog_connection_bluetooth_devices);
        bBack = dialog.findViewById(R.id.dialog_connection_back);
        bConnect = dialog.findViewById(R.id.dialog_connection_close);

        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        bConnect.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                // The button's job follows the layer. On DEFAULT it closes the dialog and forgets
                // the last connection type. On WIFI it connects to the typed address. On BLUETOOTH
                // it asks to turn the radio on. It is hidden during LOADING, so that layer has no
                // case.
                switch (mLayer) {
                    case DEFAULT:
                        dismiss();
                        MobileGamepadApp.settings.lastConnection = 0;
                        MobileGamepadApp.activity.updateConnectionStatus();
                        break;
                    case WIFI:
                        String s = mWifiText.getText().toString();
                        connectToWebSocket(s);
                        break;
                    case BLUETOOTH:
                        // The new radio state is reposted as a BluetoothStateChanged event, so the
                        // list refresh runs through onBluetoothStateChanged on the main thread.
                        getBluetoothClient().enableBluetooth(new BluetoothClient.BluetoothStateListener() {
                            @Override
                            public void onStateChanged(boolean state) {
                                EventBus.getDefault().post((new BluetoothStateChanged(state)));
                            }
                        });
                        break;

                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the key-up half of a press is handled, so one press of back moves exactly
                // one step. Key-down events are passed on unhandled.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // While connecting back does nothing, as the back button is hidden then.
                if (i == KeyEvent.KEYCODE_BACK && mLayer != ConnectionLayer.LOADING) {
                    // Depends on the declaration order of ConnectionLayer. The layer at ordinal 0
                    // dismisses the dialog, and any later layer steps back to the selector.
                    if (mLayer.ordinal() > 0) {
                        goBack();
                    } else {
                        dismiss();
                    }
                }

                // Every other key-up is consumed, so the dialog itself never handles back once it
                // has been cancelled.
                return true;
            }
        });


        initialize();
        dialog.show();
    }

    /**
     * The selector offers two entries, and their ids drive the click handling in
     * initializeListeners. The EventBus registration comes before initializeConnection, because an
     * automatic connection may post an error that must reach onConnectionError.
     */
    private void initialize() {
        List<SimpleAdapterItem> connectionItems = new ArrayList<SimpleAdapterItem>();
        connectionItems.add(new SimpleAdapterItem("wifi", "Wifi", R.drawable.ic_wifi));
        connectionItems.add(new SimpleAdapterItem("bluetooth", "Bluetooth", R.drawable.ic_bluetooth));
        mConnectionAdapter = new SimpleAdapterEx(context, connectionItems);

        LinearLayoutManager verticalLayoutmanager
                = new LinearLayoutManager(context);

        mConnectionSelector.setLayoutManager(verticalLayoutmanager);
        mConnectionSelector.setItemAnimator(new DefaultItemAnimator());
        mConnectionSelector.setAdapter(mConnectionAdapter);

        EventBus.getDefault().register(this);
        initializeListeners();
        initializeConnection();
    }

    private void initializeListeners() {
        mConnectionAdapter.setClickListener(new SimpleAdapterEx.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SimpleAdapterItem item = mConnectionAdapter.getItem(position);
                // Any entry not matched as wifi opens the Bluetooth path.
                if (item.getId() == "wifi") {
                    onWifiClick();
                } else {
                    onBluetoothClick();
                }
            }
        });
    }

    /**
     * Sets the layer before the animation and updateUi. The slide then shows the Wifi panel while
     * updateUi hides the selector.
     */
    private void onWifiClick() {
        mLayer = ConnectionLayer.WIFI;
        applyAnimation(mConnectionSelector, mWifi, 0);
        updateUi();
    }

    private void onBluetoothClick() {
        // Bluetooth screens open only after permissions are settled. A non-null first callback
        // argument means they were denied or the request failed, and the dialog stays on the
        // selector.
        requestPermissions((x, y) -> {
            if (x != null) return; // User has not granted bluetooth permission
            areBluetoothPermissionsGranted = true;

            if (!mBluetoothConnection.getClient().isBluetoothAvailable()) {
                MobileGamepadApp.activity.showMessage("Bluetooth is not available.");
            } else {
                mLayer = ConnectionLayer.BLUETOOTH;
                updateUi();
                // Devices are loaded before updateBluetoothUi, because the UI picks between the
                // empty-list hint and the device list by the adapter's count.
                updateBluetoothDevices();
                updateBluetoothUi();
                applyAnimation(mConnectionSelector, mBluetooth, 0);
            }
        });
    }


    /**
     * Each layer sets visibility for every view it cares about, so switching layers never leaves
     * the previous layer's panel showing. The Bluetooth case does not set the Connect button
     * directly. updateBluetoothUi decides whether it is shown and what it says.
     */
    private void updateUi() {
        switch (mLayer) {
            case DEFAULT:
                mWifi.setVisibility(View.GONE);
                mBluetooth.setVisibility(View.GONE);
                mConnectionSelector.setVisibility(View.VISIBLE);
                mLoader.setVisibility(View.GONE);
                bConnect.setText("Close");
                bConnect.setVisibility(View.VISIBLE);
                bBack.setVisibility(View.GONE);
                break;
            case WIFI:
                mBluetooth.setVisibility(View.GONE);
                mConnectionSelector.setVisibility(View.GONE);
                mLoader.setVisibility(View.GONE);
                mWifi.setVisibility(View.VISIBLE);
                bConnect.setText("Connect");
                bConnect.setVisibility(View.VISIBLE);
                bBack.setVisibility(View.VISIBLE);
                break;
            case BLUETOOTH:
                mWifi.setVisibility(View.GONE);
                mConnectionSelector.setVisibility(View.GONE);
                mLoader.setVisibility(View.GONE);
                mBluetoothHint.setVisibility(View.GONE);
                mBluetooth.setVisibility(View.VISIBLE);
                updateBluetoothUi();
                bBack.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mWifi.setVisibility(View.GONE);
                mBluetooth.setVisibility(View.GONE);
                mConnectionSelector.setVisibility(View.GONE);
                bConnect.setVisibility(View.GONE);
                bBack.setVisibility(View.GONE);
                mLoader.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * lastConnection is stored as an ordinal of ConnectionLayer, so 0 means the first declared
     * layer. With autoConnect on, a saved Wifi address that fails netTools.validIP starts no
     * connection. Without autoConnect, the dialog just opens on the saved panel.
     */
    private void initializeConnection() {
        ConnectionLayer lastLayer = ConnectionLayer.values()[MobileGamepadApp.settings.lastConnection];
        switch (lastLayer) {
            case WIFI:
                if (MobileGamepadApp.settings.autoConnect) {
                    resetFlag = true;
                    String ip = MobileGamepadApp.settings.serverIP;
                    if (netTools.validIP(ip))
                        connectToWebSocket(ip);
                } else {
                    onWifiClick();
                }
                break;
            case BLUETOOTH:
                if (MobileGamepadApp.settings.autoConnect) {
                    resetFlag = true;
                    connectToBluetooth(MobileGamepadApp.settings.bluetoothDevice);
                } else {
                    onBluetoothClick();
                }
                break;
            default:
                // With no saved connection type, only the selector and the Close button are shown,
                // without going through updateUi.
                mLoader.setVisibility(View.GONE);
                mConnectionSelector.setVisibility(View.VISIBLE);
                bConnect.setVisibility(View.VISIBLE);
                break;
        }
        // autoConnect is cleared after one use, so reopening the dialog in the same session never
        // reconnects on its own.
        MobileGamepadApp.settings.autoConnect = false;

    }

    /**
     * Saving mLayer before switching to LOADING lets resetDialog return the user to the panel they
     * connected from. For example, WIFI becomes LOADING, and after a failure it goes back to WIFI.
     */
    private void initConnectionLoader() {
        mTitle.setText("Connecting, Please Wait...");
        this.mPrevLayer = mLayer;
        this.mLayer = ConnectionLayer.LOADING;
        updateUi();
    }

    /**
     * Any connection error sends the dialog from LOADING back to the panel it came from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(AppConnectionError event) {
        resetDialog();
    }


    /**
     * When Bluetooth turns on, the paired device list is reloaded. When it turns off, only the
     * panel is updated, which shows the enable hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothStateChanged(BluetoothStateChanged event) {
        if (event.isState()) {
            updateBluetoothDevices();
        }
        updateBluetoothUi();
    }

    /**
     * On resume, for example after returning from system settings, the device list and panel are
     * refreshed, but only while the Bluetooth layer is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppResume(AppResume event) {
        if (mLayer == ConnectionLayer.BLUETOOTH) {
            updateBluetoothDevices();
            updateBluetoothUi();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The work is posted to the UI thread, so callers on any thread can use it. The layer is
     * restored only if it is still LOADING, and a saved layer that is itself LOADING falls back to
     * DEFAULT.
     */
    public void resetDialog() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resetFlag) {
                    resetFlag = false;
                    MobileGamepadApp.settings.lastConnection = 0;
                }
                mTitle.setText("Connect to server");

                if (mPrevLayer == ConnectionLayer.LOADING) {
                    mPrevLayer = ConnectionLayer.DEFAULT;
                }

                if (mLayer == ConnectionLayer.LOADING) {
                    mLayer = mPrevLayer;
                    updateUi();
                }
            }
        });
    }


    /**
     * Slides the current panel out to the right and the selector back in. From DEFAULT or LOADING
     * there is no animation, and only the layer resets.
     */
    public void goBack() {
        if (mLayer == ConnectionLayer.WIFI) {
            applyAnimation(mWifi, mConnectionSelector, 1);
        } else if (mLayer == ConnectionLayer.BLUETOOTH) {
            applyAnimation(mBluetooth, mConnectionSelector, 1);
        }
        mLayer = ConnectionLayer.DEFAULT;
        updateUi();
    }

    /**
     * Unregistering happens only while the dialog is visible. Calling it on a dialog that is
     * already closed does nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            EventBus.getDefault().unregister(this);
            dialog.dismiss();
        }
    }

    /**
     * An invalid address shows a message and leaves the layer unchanged. Valid or not, dlgDelay
     * drops to 0 afterwards. So with the default 2000 ms, only the first attempt shows the loader
     * for two seconds before connecting.
     */
    private void connectToWebSocket(String sip) {
        if (netTools.validIP(sip)) {
            initConnectionLoader();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The activity's client is replaced by a new WebSocketConnection and wired to
                    // the activity's shared connection listeners before connect is called.
                    context.client = new WebSocketConnection(sip);
                    context.client.setListeners(context.connectionEvents);
                    context.client.connect();
                }
            }, dlgDelay);
        } else {
            context.showMessage("Invalid IP Address");
        }
        dlgDelay = 0;
    }

    /**
     * Posting with a zero delay runs the connect on a later pass of the message loop, after the
     * loader layout from initConnectionLoader has been applied.
     */
    private void connectToBluetooth(String address) {
        initConnectionLoader();
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("MissingPermission")
            public void run() {
                // The address is set on the shared client before connect. The same
                // BluetoothConnection then becomes the activity's client.
                mBluetoothConnection.getClient().setDeviceAddress(address);
                mBluetoothConnection.setListeners(context.connectionEvents);
                context.client = mBluetoothConnection;
                context.client.connect();
            }
        }, 0);
    }

    @SuppressLint("MissingPermission")
    private void updateBluetoothUi() {
        if (!areBluetoothPermissionsGranted) return;

        if (!mBluetoothConnection.getClient().isBluetoothEnabled()) {
            mBluetoothContents.setVisibility(View.GONE);
            mBluetoothHint.setText(context.getText(R.string.dialog_connection_bluetooth_hint));
            mBluetoothHint.setVisibility(View.VISIBLE);
            bConnect.setText("Enable Bluetooth");
            bConnect.setVisibility(View.VISIBLE);
            return;
        }

        // An empty adapter means no paired devices, so the add-device hint is shown. When no
        // adapter has been set yet, the device list is shown instead.
        if (mBluetoothDevices.getAdapter() != null && mBluetoothDevices.getAdapter().getCount() == 0) {
            bConnect.setVisibility(View.GONE);
            mBluetoothHint.setText(context.getText(R.string.dialog_connection_bluetooth_add_device_hint));
            mBluetoothHint.setVisibility(View.VISIBLE);
        } else {
            bConnect.setVisibility(View.GONE);
            mBluetoothHint.setVisibility(View.GONE);
            mBluetoothContents.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("MissingPermission")
    private void updateBluetoothDevices() {
        if (!areBluetoothPermissionsGranted) return;

        ArrayList<BluetoothDevice> bDevices = this.mBluetoothConnection.getClient().getDevices();
        ArrayList<String> lDevices = new ArrayList<String>();

        for (int i = 0; i < bDevices.size(); i++) {
            lDevices.add(bDevices.get(i).getName());
        }

        ArrayAdapter itemsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lDevices);
        mBluetoothDevices.setAdapter(itemsAdapter);

        if (!mBluetoothDevices.hasOnClickListeners()) {
            mBluetoothDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a row connects to the device at the same index, using its address.
                    connectToBluetooth(bDevices.get(i).getAddress());
                }
            });
        }
    }

    /**
     * Before Android S, or when both BLUETOOTH_CONNECT and BLUETOOTH_SCAN are already granted, the
     * callback runs at once with a null error. Otherwise the runtime request is made through
     * Dexter.
     */
    private void requestPermissions(ITaskCompleted callback) {
        boolean PERMISSIONS_GRANTED = ((
                (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                        &&
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
        ));

        boolean ANDROID_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        if (!PERMISSIONS_GRANTED && ANDROID_S) {
            requestRequiredPermissions(callback);
        } else {
            if (callback != null) callback.onCompleted(null, null);
        }
    }


    /**
     * Requests BLUETOOTH_SCAN and BLUETOOTH_CONNECT together. Success calls back with a null
     * error. Denial calls back with an exception and opens the settings prompt. A Dexter error
     * calls back with an exception and shows a toast. With a null callback, only the prompt or the
     * toast remains.
     */
    private void requestRequiredPermissions(ITaskCompleted callback) {
        Dexter.withContext(context)
                .withPermissions(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        boolean result = report.areAllPermissionsGranted();

                        if (callback != null) {
                            if (result) {
                                callback.onCompleted(null, null);
                            } else {
                                callback.onCompleted(new Exception("false"), null);
                                openSettingsDialog();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown. The system request simply continues.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        if (callback != null) {
                            callback.onCompleted(new Exception(error.toString()), null);
                        }
                        Toast.makeText(context, "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * The prompt cannot be cancelled and has one button. That button opens this app's details page
     * in system settings, where the permissions can be granted by hand.
     */
    private void openSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.required_permissions));
        builder.setMessage(context.getString(R.string.permission_denied_explanation));
        builder.setPositiveButton(context.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Direction 0 slides left, moving deeper into a panel. Any other value slides right, moving
     * back. The target is made visible before both animations start. The source view is hidden
     * only when its out animation ends, so it stays on screen while it slides out.
     */
    private void applyAnimation(View from, View to, int direction) {
        Animation inAnim, outAnim;

        if (direction == 0) {
            inAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_left_in);
            outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_left_out);
        } else {
            inAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_right_in);
            outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_right_out);
        }

        to.setVisibility(View.VISIBLE);
        from.startAnimation(outAnim);
        to.startAnimation(inAnim);

        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                from.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
