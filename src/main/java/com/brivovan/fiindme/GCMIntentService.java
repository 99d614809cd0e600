/*
 * Receives GCM callbacks, which MyGCMBraocastReciver routes here. For each push, onMessage parses
 * the JSON string in the "Message" extra into a Message and stores it with DBChatMessages. It then
 * marks messages unread in AppSettings, broadcasts INTENT_ACTION_NEW_MESSAGE so an open chat
 * screen can reload, and posts a notification that opens ChattingListActivity for that sender.
 * onRegistered saves a non-empty registration id in AppSettings; onError also shows the error
 * through CommonUtilities, and the other callbacks only log.
 */
package com.brivovan.fiindme;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.brivovan.fiindme.activity.ChattingListActivity;
import com.brivovan.fiindme.database.DBChatMessages;
import com.brivovan.fiindme.entity.Message;
import com.brivovan.fiindme.gcm.CommonUtilities;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  GCMIntentService class is used to receive messages from GCM. This is a IntentService. 
 *  Most of methods in this class are overridden  methods of its super class GCMBaseIntentService.
 */
public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super();
		Log.d("test", "My GCM intent service intiated");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("GCMMessage", "GCM service created ");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("GCMMessage", "GCM service started ");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMMessage", "Received message" + intent);
		Log.i("GCMMessage", "Extras "+ intent.getExtras());
		// The JSON keys read below (DatTime, RecieverId, Block, and so on) must match the payload
		// exactly; a missing key throws JSONException, which skips storing, broadcasting and
		// notifying.
		String msg = intent.getStringExtra("Message");
		JSONObject jsonMsg;
		try {
			jsonMsg = new JSONObject(msg);
			
			Message message = new Message();
			message.setDate(jsonMsg.getString("DatTime"));
			message.setText(jsonMsg.getString("Text"));
			message.setReceiverId(jsonMsg.getString("RecieverId"));
			message.setSenderId(jsonMsg.getString("SenderId"));
			message.setBlock(jsonMsg.getInt("Block"));
			// The message is stored before the broadcast, so a chat screen that reloads from the
			// database on that broadcast already finds it.
			DBChatMessages.insertMessage(context, message);
			
			AppSettings mAppSettings = new AppSettings(context);
			mAppSettings.setMessageUnread(true);			
			Intent intentMessage = new Intent(Constants.INTENT_ACTION_NEW_MESSAGE);
			intentMessage.putExtra(Constants.INTENT_MESSAGE, message);
			context.sendBroadcast(intentMessage);
			
			generateNotification(context, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e("GCMBaseIntentService", "GCM Device registered: regId = " + registrationId);
	
		// An empty id is not saved, so an id already in AppSettings is kept.
		if(!TextUtils.isEmpty(registrationId)) {
			
			// save registration id in shared preference		
			AppSettings settings = new AppSettings(context);
			settings.setGCMRegId(registrationId);
			Log.d("GCM", "GCM id saved in shared pref:"+registrationId );
			
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device unregistered");
	
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMBaseIntentService", "Received deleted messages notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	
	
	/**
	 * Tapping the notification opens ChattingListActivity with the sender id, block value and
	 * message as extras. CLEAR_TOP and SINGLE_TOP let an instance already on top receive the
	 * intent instead of a new one being created.
	 */
	private static void generateNotification(Context context, Message gcmMessage) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, "FiindMe", when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, ChattingListActivity.class);
		
		notificationIntent.putExtra(Constants.INTENT_ID, gcmMessage.getSenderId());
		notificationIntent.putExtra(Constants.INTENT_BLOCK, gcmMessage.getBlock());
		notificationIntent.putExtra(Constants.INTENT_MESSAGE, gcmMessage);
		boolean isBlocked=false;
		// Block 0 gives false for the "temp" extra; any other value, such as 1, gives true.
		if(gcmMessage.getBlock() == 0)
			isBlocked = false;
		else
			isBlocked = true;
			
		notificationIntent.putExtra("temp", isBlocked);
		
		Log.d("GCMBaseIntentService", "BLOCK in GCMIntent Serivce" + gcmMessage.getBlock());
		
		// The sender id doubles as the notification id; admin messages (id 0) get a unique one
		int notificationId = Integer.parseInt(gcmMessage.getSenderId());
		// The sender id must parse as an int. Because the id is reused, a later message from the
		// same sender replaces that sender's earlier notification, and this is the id the chat
		// screen cancels.
		if (notificationId == 0)
			notificationId = (int) System.currentTimeMillis();
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id is also the request code, so each sender gets its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces the sender's earlier PendingIntent, so its extras come from
		// the newest message.
		PendingIntent intent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, gcmMessage.getText(), intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// The posted notification has a fixed title, shows the message text, and cancels itself
		// when tapped.
		Notification noti = new NotificationCompat.Builder(context)
        .setSmallIcon(icon)
        .setTicker("FiindMe")
        .setWhen(System.currentTimeMillis())
        .setContentTitle("FiindMe")
        .setContentText(gcmMessage.getText())
        .setContentIntent(intent)
        .setAutoCancel(true)
        .build();
		
		notificationManager.notify(notificationId, noti);

	}
}
