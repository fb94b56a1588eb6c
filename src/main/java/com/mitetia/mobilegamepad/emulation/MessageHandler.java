/*
 * Parses server messages of the form type|payload and acts on them: 100 shows a game list to pick
 * from, 200 stores the audio volume, and 1010 carries the server version, which is checked against
 * the minimum. If the first message is not a version message and no version has been seen, the
 * server counts as version 0 and is reported incompatible through the client's listeners. Picking
 * a game sends its index back as a general-data set packet.
 */
package com.mitetia.mobilegamepad.emulation;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mitetia.mobilegamepad.MainActivity;
import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.R;
import com.mitetia.mobilegamepad.core.CommandType;
import com.mitetia.mobilegamepad.core.MgException;
import com.mitetia.mobilegamepad.core.RequestType;

public class MessageHandler {
	
	private int parsedMessages;
	private MainActivity activity;
	
	private String serverVersion;
	
	public MessageHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	public void parse(String message) {

		if(message == null)
			return;

		String[] data = message.split("[|]");
		// A non-numeric type throws NumberFormatException to the caller.
		int type = Integer.valueOf(data[0]);

		//first message should the server version info
		if(parsedMessages == 0 && type != 1010 && serverVersion == null)
			checkCompatibleServer(0);

		// parsedMessages only ever moves from 0 to 1, marking that the first message has been
		// seen.
		if(parsedMessages == 0)
			parsedMessages++;
		
		switch(type) {
		
		//games list
		case 100:

			if(data.length > 1)
				showGameList(data[1]);
			else
				activity.notifyUser("Games/Apps list is empty");

			break;
			
		//audio volume
		case 200:

			int audioVolume = Integer.valueOf(data[1]);
			MobileGamepadApp.activity.currentAudio = audioVolume;
				
			break;

		//server version
		case 1010:

			if(data.length > 1) {
				serverVersion = data[1];
				int version = getIntVersion(serverVersion);

				checkCompatibleServer(version);
			}

			break;
			
		}
	}
	
	public void checkCompatibleServer(int version) {

		int reqVersion = Integer.parseInt("1.1.0.0".replace(".", ""));

		if(version < reqVersion && activity.client != null && activity.client.getListeners() != null)
		{
			activity.client.getListeners().OnError(new MgException("Mobile Gamepad server version 1.1.0.0 is required.\nPlease download the new version from:\nhttp://downloads.example/server", true));
		}
	}

	private int getIntVersion(String version) {

		if(version != null)
			return Integer.parseInt(version.replace(".", ""));

		return 0;
	}

	//display the games list sent by the server
	private void showGameList(String games) {
		// Names are separated by colons, and the pick is sent as "100:" plus its index, e.g.
		// "100:2" for the third name.
		final String[] data = games.split("[:]");
		
		// The dialog is built on the UI thread, as Android views require.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setTitle("Select Game")
			    	   .setItems(data, new DialogInterface.OnClickListener() {
			               	public void onClick(DialogInterface dialog, int which) {

			            	// The 'which' argument contains the index position of the selected item
			               	activity.packets.sendPacket(RequestType.set, CommandType.generalData, "100:" + which);
			               
			           }
			    })
			    
			    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			    });
			    
			    builder.setCancelable(true);
			    builder.create();
			    builder.show();
			}
		});
	}
}
