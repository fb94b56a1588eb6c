/*
 * Shows a small dialog describing the activity's current connection: whether it is Wifi or
 * Bluetooth, and how long it has been open. It offers buttons to disconnect or just close. The
 * elapsed time is read once, when the dialog opens, from MobileGamepadApp.connectionTime, and is
 * formatted as hours, minutes and seconds.
 */
package com.mitetia.mobilegamepad;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetia.mobilegamepad.connections.websockets.WebSocketConnection;
import com.mitetia.mobilegamepad.graphics.gTools;

public class ConnectionInfoDialog {
    private MainActivity context;
    private final static int SECONDS_IN_A_MINUTE=60;
    private final static int MINUTES_IN_AN_HOUR=60;
    private Dialog dialog;

    private ImageView iConnection;
    private TextView tConnection;
    private TextView tTime;

    private Button bDisconnect;
    private Button bClose;


    public ConnectionInfoDialog(MainActivity context) {
        this.context = context;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_connection_info);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (gTools.getScreenSize().y * 0.9));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(false);

        iConnection = dialog.findViewById(R.id.dialog_connection_details_connection_icon);
        tConnection = dialog.findViewById(R.id.dialog_connection_details_connection_text);
        tTime = dialog.findViewById(R.id.dialog_connection_details_time_text);

        bDisconnect = dialog.findViewById(R.id.view_connection_info_button_disconnect);
        bClose = dialog.findViewById(R.id.view_connection_info_button_close);

        // A WebSocketConnection counts as Wifi, and any other client is labelled Bluetooth. With
        // no client, the layout's own icon and text are left as they are.
        if (context.client != null) {
            if (context.client instanceof WebSocketConnection) {
                iConnection.setImageResource(R.drawable.ic_wifi);
                tConnection.setText("Wifi Connection");
            } else {
                tConnection.setText("Bluetooth Connection");
                iConnection.setImageResource(R.drawable.ic_bluetooth);
            }
        }

        tTime.setText(getUpTime());

        bDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the disconnect is requested, so the disconnect runs
                // even if the dialog is already closing.
                dismiss();
                if (context.client != null) {
                    context.client.disconnect();
                }
            }
        });

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Whole seconds since connectionTime, with any leftover milliseconds dropped. For example,
     * 65400 ms gives 65 seconds.
     */
    private String getUpTime() {
        int totalSeconds = (int) ((System.currentTimeMillis() - MobileGamepadApp.connectionTime)/1000);
        return "Duration " +  timeConversion(totalSeconds);
    }

    /**
     * Splits the seconds into fields. For example, 3725 gives hours 3725/60/60 = 1, minutes
     * (3725−3600)/60 = 2, and seconds 3725−(3600+120) = 5, which formats as "01:02:05". Hours are
     * not capped, so 100 hours prints as "100:00:00".
     */
    private String timeConversion(int totalSeconds) {
        int hours = totalSeconds / SECONDS_IN_A_MINUTE / MINUTES_IN_AN_HOUR;
        int minutes = (totalSeconds - hoursToSeconds(hours)) / SECONDS_IN_A_MINUTE;
        int seconds = totalSeconds - (hoursToSeconds(hours) + minutesToSeconds(minutes));
        return String.format("%02d:%02d:%02d", hours , minutes, seconds);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private int hoursToSeconds(int hours) {
        return hours * MINUTES_IN_AN_HOUR * SECONDS_IN_A_MINUTE;
    }

    private int minutesToSeconds(int minutes) {
        return minutes * SECONDS_IN_A_MINUTE;
    }

}
