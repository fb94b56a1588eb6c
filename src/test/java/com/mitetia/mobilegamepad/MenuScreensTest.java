/*
 * Drives the options menu screens and checks their effects. The settings test connects over Wifi
 * and edits every setting in SettingsActivity. It leaves through the Up button and then relaunches
 * to read the values back. The about test presses each of its dialog's three buttons and inspects
 * the intents they start. The voice test fires recognizer callbacks by hand, and startedListening
 * shows whether the activity asked for another round.
 */
package com.mitetia.mobilegamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pcserver.ServerProtocol;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends AppTestBase {

    /**
     * Clicking the menu item only records the Intent in the shadow, so the settings screen is
     * built from that Intent and set up by hand; the controller is returned so the caller can end
     * its lifecycle later.
     */
    private ActivityController<SettingsActivity> openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * theme indexes the themes array (0 White, 1 Black, 2 Transparent) and button is a
     * DialogInterface button constant; only the state left after the button is asserted on.
     */
    private void chooseTheme(SettingsActivity settings, int theme, int button) {
        settings.findViewById(R.id.settings_theme_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Theme", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(theme);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void settingsAreEditedStoredAndHandedOnWhenLeaving() throws Exception {
        ServerProtocol pc = startServer("1.1.0.0");
        launch();
        connectWifi(serverAddress());
        waitFor(() -> pc.received.contains("keys mode on"));

        ActivityController<SettingsActivity> screen = openSettings();
        SettingsActivity settings = screen.get();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(List.of("White", "Black", "Transparent"), List.of(settings.getResources().getStringArray(R.array.themes)));
        // Confirming White with the positive button sets the colour, while picking Transparent and
        // then pressing the negative button leaves it White.
        chooseTheme(settings, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, MobileGamepadApp.settings.getThemeColor());
        chooseTheme(settings, 2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, MobileGamepadApp.settings.getThemeColor());

        CheckBox audio = settings.findViewById(R.id.settings_audio_control_check);
        CheckBox vibration = settings.findViewById(R.id.settings_vibration_check);
        CheckBox keysMode = settings.findViewById(R.id.settings_keysmode_check);
        assertTrue(audio.isChecked() && vibration.isChecked() && keysMode.isChecked());
        audio.performClick();
        vibration.performClick();
        keysMode.performClick();
        ((SeekBar) settings.findViewById(R.id.settings_sensor_sensitivity)).setProgress(12);
        assertEquals("Sensor sensitivity (12):", ((TextView) settings.findViewById(R.id.settings_sensor_sensitivity_text)).getText().toString());

        // Leaving by Up and running the lifecycle through destroy hands the changed keys mode on,
        // which the server sees as "keys mode off".
        shadowOf(settings).clickMenuItem(android.R.id.home);
        screen.pause().stop().destroy();
        waitFor(() -> pc.received.contains("keys mode off"));

        // After relaunch() the settings hold what was chosen before: theme 0, every check off and
        // sensitivity 12.
        relaunch();
        assertEquals(0, MobileGamepadApp.settings.theme);
        assertFalse(MobileGamepadApp.settings.audioControls || MobileGamepadApp.settings.vibration || MobileGamepadApp.settings.continousKeysMode);
        assertEquals(12, MobileGamepadApp.settings.sensorSensitivity);
    }

    @Test
    public void aboutRatesAndShares() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());

        // The neutral button opens this package's store page through a market URI.
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=com.mitetia.mobilegamepad", shadowOf(activity).getNextStartedActivity().getDataString());

        // Each button dismisses the dialog, so the About item is clicked again before the next
        // button is tried.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button starts a chooser whose wrapped share Intent carries the store_url
        // string as its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.store_url), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        about = ShadowAlertDialog.getLatestAlertDialog();
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(about.isShowing());
    }

    /**
     * Whether the recognizer was told to listen since the last look.
     */
    private static boolean startedListening(ShadowSpeechRecognizer recognizer) {
        // A non-null recognizerIntent in the shadow's state means listening was asked for. Setting
        // it back to null makes the next call report only later requests, so one restart is never
        // counted twice.
        Object state = ReflectionHelpers.callInstanceMethod(recognizer, "getState");
        Intent intent = ReflectionHelpers.getField(state, "recognizerIntent");
        ReflectionHelpers.setField(state, "recognizerIntent", null);
        return intent != null;
    }

    @Test
    public void voiceCommandsListenInALoopAndShowTheTopResult() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_voice);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(startedListening(recognizer));

        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // Of the two results "jump" and "jam", only the first is shown as a toast, and listening
        // then restarts.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("jump", "jam")));
        recognizer.triggerOnResults(results);
        idle();
        assertEquals("jump", ShadowToast.getTextOfLatestToast());
        assertTrue(startedListening(recognizer));

        recognizer.triggerOnReadyForSpeech(new Bundle());
        // A no-match error while voice commands are on also restarts listening, which keeps the
        // loop going.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(startedListening(recognizer));

        // A second click on the voice item turns the loop off: neither an error nor five seconds
        // of silence after ready starts listening again.
        shadowOf(activity).clickMenuItem(R.id.action_voice);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(startedListening(recognizer));
        // no speech within 5 seconds of ready
        recognizer.triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(startedListening(recognizer));

        // Destroying the activity through the base class's controller must also destroy the
        // recognizer.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(recognizer.isDestroyed());
    }
}
