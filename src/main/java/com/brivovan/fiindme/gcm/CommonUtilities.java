package com.brivovan.fiindme.gcm;

import android.content.Context;
import android.content.Intent;

import com.brivovan.fiindme.utils.Constants;

/**
 * Constants for the GCM code, with one broadcast helper.
 */
public final class CommonUtilities {

	// server registration url
	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";

	// GCM sender id
	static final String SENDER_ID = Constants.GCM_ID;

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "FindAll GCM";

	/**
	 * Receivers must register for exactly this action string to get the broadcasts sent by
	 * displayMessage.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// The text travels under EXTRA_MESSAGE, so receivers read it with that key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
