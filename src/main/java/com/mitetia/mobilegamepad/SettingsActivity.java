/*
 * Settings screen that edits the shared MobileGamepadApp.settings object in place: each checkbox,
 * the sensitivity bar and the theme dialog write their field as soon as the user acts, with no
 * separate save step. onResume copies the stored flags into the checkboxes. onStop asks
 * MobileGamepadApp.activity to re-read sensitivity and keys mode, so those two take effect when
 * this screen is left.
 */
package com.mitetia.mobilegamepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Index of the theme row currently highlighted in the open dialog; it reaches settings only
	 * when OK is pressed.
	 */
	int mSelectedItem;

	Button btnTheme;
	CheckBox chkAudio;
	CheckBox chkVibration;
	CheckBox chkCMode;
	TextView txtTheme;
	TextView txtSensorSensitivity;
	SeekBar sSensorSensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		btnTheme = findViewById(R.id.settings_theme_button);
		chkAudio = findViewById(R.id.settings_audio_control_check);
		chkVibration = findViewById(R.id.settings_vibration_check);
		chkCMode = findViewById(R.id.settings_keysmode_check);
		txtTheme = findViewById(R.id.settings_theme_text);
		txtSensorSensitivity = findViewById(R.id.settings_sensor_sensitivity_text);
		sSensorSensitivity = findViewById(R.id.settings_sensor_sensitivity);


		btnTheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTheme();
			}
		});

		chkAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MobileGamepadApp.settings.audioControls = isChecked;
			}
		});

		chkVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MobileGamepadApp.settings.vibration = isChecked;
			}
		});

		chkCMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MobileGamepadApp.settings.continousKeysMode = isChecked;
			}
		});
		// Every progress change, whether from the user or from setProgress, is written straight to
		// settings through updateSensorLabel.
		sSensorSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateSensorLabel(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Set Defaults
		updateSensorLabel(-1);

		// Throws NullPointerException if the activity theme provides no action bar; the Up arrow
		// it enables arrives below as android.R.id.home.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * A negative argument only displays the stored value, while 0 or more is saved first. With 5
	 * stored, updateSensorLabel(-1) sets the bar to 5 and the label to the
	 * settings_sensor_sensitivity text plus " (5):"; updateSensorLabel(8) stores 8 and shows "
	 * (8):".
	 */
	private void updateSensorLabel(int sensorSensitivity) {
		int savedSensorSensitivity = MobileGamepadApp.settings.sensorSensitivity;

		// if -1 not set just return saved value
		if(sensorSensitivity > -1) {
			savedSensorSensitivity = sensorSensitivity;
			MobileGamepadApp.settings.sensorSensitivity = sensorSensitivity;
		}

		sSensorSensitivity.setProgress(savedSensorSensitivity);
		txtSensorSensitivity.setText(getText(R.string.settings_sensor_sensitivity) + " ("+savedSensorSensitivity+"):");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after the listeners are attached, so a state change here fires them and writes the
		// same value back into settings.
		chkAudio.setChecked(MobileGamepadApp.settings.audioControls);
		chkVibration.setChecked(MobileGamepadApp.settings.vibration);
		chkCMode.setChecked(MobileGamepadApp.settings.continousKeysMode);
	}

	@Override
	protected void onStop() {
		// Audio, vibration and theme are not pushed to the main activity here.
		MobileGamepadApp.activity.updateSensitivity();
		MobileGamepadApp.activity.updateKeysMode();
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		// Closing the screen leads to onStop, which pushes the sensitivity and keys-mode changes.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void selectTheme() {

		// Start from the current theme so confirming without a new choice keeps it
		mSelectedItem = MobileGamepadApp.settings.theme;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Theme");

		builder.setSingleChoiceItems(R.array.themes, MobileGamepadApp.settings.theme, new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				// Only records the tapped row's index in the themes array; nothing is saved yet.
				mSelectedItem = item;
			}

		})
			.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MobileGamepadApp.settings.theme = mSelectedItem;
				}
			})
			.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
		// Back and outside taps cannot close the dialog, so it ends only through OK, which saves
		// mSelectedItem, or Cancel, which discards it.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}


}
