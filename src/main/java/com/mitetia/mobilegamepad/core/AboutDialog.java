/*
 * Shows an About dialog built from the view_about layout, with three buttons: OK only closes it,
 * Rate opens the app's store page through a VIEW intent, and Share sends the store URL as plain
 * text through a system chooser.
 */
package com.mitetia.mobilegamepad.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;

import com.mitetia.mobilegamepad.R;

// About Dialog
public class AboutDialog {

	private Activity context;
	
	public AboutDialog(Activity context) {
		
		this.context = context;
	}

	public void show()
	{
		LayoutInflater layoutInflater = context.getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Read once here and captured by the Share listener, so it must be final.
		final String storeUrl = context.getString(R.string.store_url);

		builder.setTitle("About")
				.setView(layoutInflater.inflate(R.layout.view_about, null))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//just close and ignore...
					}
				})
				.setNeutralButton(R.string.rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {

						Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
						playStoreIntent.setData(Uri.parse("market://details?id=com.mitetia.mobilegamepad"));

						// With no app able to handle the store link, startActivity throws; the
						// exception is ignored, so the button then does nothing.
						try  {
							context.startActivity(playStoreIntent);

						} catch(Exception ex) {}
					}
				})
				.setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, storeUrl);
						context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
					}
				});

		builder.create();
		builder.show();
	}
	
}
