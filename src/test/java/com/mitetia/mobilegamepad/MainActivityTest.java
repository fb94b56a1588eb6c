/*
 * Launches MainActivity under Robolectric and checks two things: the content view's first child is
 * the gamepad surface, and a connection picker dialog is already open, listing Wifi and then
 * Bluetooth.
 */
package com.mitetia.mobilegamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetia.mobilegamepad.graphics.GamepadSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsGamepadAndConnectionPicker() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        View content = activity.findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof GamepadSurface);

        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RecyclerView selector = picker.findViewById(R.id.dialog_connection_recycler_view_selector);
        // A RecyclerView creates its row views only during layout, so without measuring and laying
        // it out here the child count would be 0; 400 by 400 leaves room for both rows.
        selector.measure(0, 0);
        selector.layout(0, 0, 400, 400);
        assertEquals(2, selector.getChildCount());
        assertEquals("Wifi", ((TextView) selector.getChildAt(0).findViewById(R.id.simple_adapter_item_text)).getText().toString());
        assertEquals("Bluetooth", ((TextView) selector.getChildAt(1).findViewById(R.id.simple_adapter_item_text)).getText().toString());
    }
}
