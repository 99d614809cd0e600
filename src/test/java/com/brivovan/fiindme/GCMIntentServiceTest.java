/*
 * Checks push handling from the broadcast onward: a RECEIVE push with a Message JSON must be
 * stored, flagged unread, rebroadcast and shown as a notification, and a REGISTRATION push must
 * store its id. Both tests go through push(), which sends the broadcast to the manifest's
 * receiver, confirms that it started GCMIntentService and then runs that service directly.
 */
package com.brivovan.fiindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivovan.fiindme.activity.ChattingListActivity;
import com.brivovan.fiindme.database.DBChatMessages;
import com.brivovan.fiindme.entity.Message;
import com.brivovan.fiindme.gcm.RegisterGCM;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushIsStoredFlaggedBroadcastAndNotified() throws Exception {
		// The permissions and the package signature are set first, so the manifest's permissions
		// hold while the push is handled.
		AppStart.grantPermissions();
		List<Message> heard = new ArrayList<Message>();
		// Registered before the push so that the rebroadcast message is captured.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add((Message) intent.getSerializableExtra(Constants.INTENT_MESSAGE));
			}
		}, new IntentFilter(Constants.INTENT_ACTION_NEW_MESSAGE));

		// The keys follow the server's spelling (DatTime, RecieverId). This push is from member 12
		// to member 7 and has Block set to 1.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message",
				"{\"DatTime\":\"2014-06-01 10:00\",\"Text\":\"Hi there\",\"RecieverId\":\"7\",\"SenderId\":\"12\",\"Block\":1}"));

		assertEquals("Hi there", DBChatMessages.getMessages(app, "7", "12").get(0).getText());
		assertTrue(new AppSettings(app).getMessageUnread());
		assertEquals("12:1", heard.get(0).getSenderId() + ":" + heard.get(0).getBlock());
		// The notification is looked up by the sender id, 12.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(12);
		assertNotNull(notification);
		assertEquals("Hi there", shadowOf(notification).getContentText());
		// Tapping the notification must open the chat list with the sender's id and block flag as
		// extras.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChattingListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra(Constants.INTENT_ID));
		assertEquals(1, open.getIntExtra(Constants.INTENT_BLOCK, 0));
	}

	@Test
	public void registrationIdIsStoredAndKeptByRegisterGCM() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		AppSettings settings = new AppSettings(app);
		assertEquals("reg-42", settings.getGCMRegId());

		// The wait of up to ten seconds lets the RegisterGCM task finish on the looper. The test
		// passes when the id is "reg-42" again after logout.
		settings.logout();
		new RegisterGCM(app).execute("");
		assertTrue(AppStart.idleUntil(() -> "reg-42".equals(settings.getGCMRegId())));
	}

	/** Delivers the intent to the manifest's receiver and runs the service it starts. */
	private void push(Intent intent) {
		// Clearing the started services makes the next lookup return the service started by this
		// broadcast rather than one from an earlier push.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent);
		AppStart.idleUntil(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built here and handleIntent
		// runs its work on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}
}
