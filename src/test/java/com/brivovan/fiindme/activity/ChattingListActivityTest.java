/*
 * Drives the member chat screen and the admin chat screen against a stub server. Each test signs
 * Ann in, with Bob as the other member. Messages are seeded into the local store or sent through
 * the screen. The tests then compare what the server recorded, through serverMessages, with what
 * the list draws, through rows. Blocking runs through the confirm dialog in answerYes. Unblocking
 * runs the same way, or through the reply button, which clears a block held on the server.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.database.DBChatMessages;
import com.brivovan.fiindme.entity.Message;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingListActivityTest {

	private StubServer server;
	/**
	 * Member ids returned by Api.register; me is the signed-in side in most steps.
	 */
	private String me;
	private String opp;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
		me = Api.register("Ann", Api.email("ann"), "Female");
		opp = Api.register("Bob", Api.email("bob"), "Male");
		Api.signIn(me);
	}

	@Test
	public void sentMessageIsStoredAndListedOnBothSides() throws Exception {
		// Seeded before the screen opens, so it is loaded as an existing message from Bob and
		// drawn on the left.
		DBChatMessages.insertMessage(RuntimeEnvironment.getApplication(), message(opp, me, "Hi Ann", 0));
		Activity chat = open(ChattingListActivity.class, opp, 0);
		// The other member's name appears once the screen has loaded that member, so later steps
		// act on a ready screen.
		assertTrue(AppStart.idleUntil(() -> "Bob".equals(text(chat, R.id.txtOppUserName))));

		// An empty message box only raises a toast; nothing reaches the server.
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter message.", ShadowToast.getTextOfLatestToast());
		send(chat, "Hello Bob");
		assertTrue(AppStart.idleUntil(() -> "Message successfully posted".equals(ShadowToast.getTextOfLatestToast())));

		// Only the one sent message is recorded on the server, in sender>receiver:text form.
		assertEquals(Arrays.asList(me + ">" + opp + ":Hello Bob"), serverMessages());
		assertEquals(Arrays.asList("left:Hi Ann", "right:Hello Bob"), rows(chat));
		Api.signIn(opp);
		// Signing in as Bob and opening the same stored rows flips the sides. A row is drawn right
		// when its sender is the signed-in member, left otherwise.
		assertEquals(Arrays.asList("right:Hi Ann", "left:Hello Bob"), rows(open(ChattingListActivity.class, me, 0)));
	}

	@Test
	public void blockRefusesSendingUntilUnblocked() throws Exception {
		Activity chat = open(ChattingListActivity.class, opp, 0);
		// Confirming the block records it on the server and switches the bar's background to the
		// block image.
		answerYes(chat, R.id.btnBlock, "Are you sure you want to block user?", "User blocked.");
		assertTrue(server.blocks(me, opp));
		assertEquals(R.drawable.block, shadowOf(chat.findViewById(R.id.linBlockUnblock).getBackground())
				.getCreatedFromResId());
		send(chat, "Still there?");
		// While blocked, send leaves the typed text in the box and posts nothing.
		assertEquals("Still there?", text(chat, R.id.edtMessage));

		answerYes(chat, R.id.btnUnBlock, "Are you sure you want to unblock user?", "User unblocked.");
		assertFalse(server.blocks(me, opp));
		// After unblocking, the text left in the box from before is sent by tapping send alone.
		chat.findViewById(R.id.btnSend).performClick();
		assertTrue(AppStart.idleUntil(() -> "Message successfully posted".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList(me + ">" + opp + ":Still there?"), serverMessages());
	}

	@Test
	public void incomingBlockedMessageReloadsAndReplyReopensInput() throws Exception {
		Activity chat = open(ChattingListActivity.class, opp, 0);
		// The block is set on the server directly, without going through the screen.
		Api.call("Command", "BlockUser", "MyID", me, "OppID", opp, "isblock", "1");
		Message incoming = message(opp, me, "Are you there?", 1);
		DBChatMessages.insertMessage(chat, incoming);
		// An incoming message flagged as blocked, once stored and broadcast, must reload the list.
		// It must also swap the input bar for the reply bar.
		chat.sendBroadcast(new Intent(Constants.INTENT_ACTION_NEW_MESSAGE).putExtra(Constants.INTENT_MESSAGE, incoming));
		// The condition is always true and the result is not checked; the assertions below rely on
		// the broadcast having been handled by then.
		AppStart.idleUntil(() -> true);
		assertEquals(Arrays.asList("left:Are you there?"), rows(chat));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rlReply).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.lyMessage).getVisibility());

		// Reply has to clear the server-side block and bring back the input bar before a message
		// can go out.
		chat.findViewById(R.id.btnReply).performClick();
		assertTrue(AppStart.idleUntil(() -> chat.findViewById(R.id.lyMessage).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, chat.findViewById(R.id.rlReply).getVisibility());
		assertFalse(server.blocks(me, opp));
		send(chat, "Yes");
		assertTrue(AppStart.idleUntil(() -> "Message successfully posted".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList(me + ">" + opp + ":Yes"), serverMessages());
		assertEquals(Arrays.asList("left:Are you there?", "right:Yes"), rows(chat));
	}

	@Test
	public void adminMessageIsShownReadOnlyOthersAsChat() throws Exception {
		// Sender id "0" together with INTENT_ID "0" opens the admin view. That view has a fixed
		// title and no input or block bars, and it shows only the passed message.
		Message fromAdmin = message("0", me, "Welcome to the app", 0);
		Activity admin = Robolectric.buildActivity(AdminChattingListActivity.class, new Intent()
				.putExtra(Constants.INTENT_ID, "0").putExtra(Constants.INTENT_MESSAGE, fromAdmin)).setup().get();
		assertEquals("Admin", text(admin, R.id.txtOppUserName));
		assertEquals(View.GONE, admin.findViewById(R.id.linMainBottom).getVisibility());
		assertEquals(View.GONE, admin.findViewById(R.id.linBlockUnblock).getVisibility());
		assertEquals(Arrays.asList("left:Welcome to the app"), rows(admin));

		// The same admin screen class opened with a member id acts as a normal chat with input.
		// The stored message from Ann is drawn on the right.
		DBChatMessages.insertMessage(admin, message(me, opp, "Hi Bob", 0));
		Activity chat = open(AdminChattingListActivity.class, opp, 0);
		assertTrue(AppStart.idleUntil(() -> "Bob".equals(text(chat, R.id.txtOppUserName))));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.linMainBottom).getVisibility());
		assertEquals(Arrays.asList("right:Hi Bob"), rows(chat));
	}

	@Test
	public void adminChatBlockKeepsTheChosenStateAndImage() throws Exception {
		Activity chat = open(AdminChattingListActivity.class, opp, 0);
		// Confirming block twice must keep the blocked image both times rather than flip back.
		for (int i = 0; i < 2; i++) {
			// The toast is cleared each round, so answerYes waits for this round's "User blocked."
			// and not the previous one.
			ShadowToast.reset();
			answerYes(chat, R.id.btnBlock, "Are you sure you want to block user?", "User blocked.");
			assertEquals(R.drawable.block, shadowOf(chat.findViewById(R.id.linBlockUnblock).getBackground())
					.getCreatedFromResId());
		}
		send(chat, "Still there?");
		assertEquals("Still there?", text(chat, R.id.edtMessage));
	}

	/**
	 * Builds a message with a fixed date; block is 1 for a message sent while blocked, 0
	 * otherwise.
	 */
	private static Message message(String from, String to, String text, int block) {
		Message message = new Message();
		message.setSenderId(from);
		message.setReceiverId(to);
		message.setText(text);
		message.setDate("2014-06-01 10:00");
		message.setBlock(block);
		return message;
	}

	private static Activity open(Class<? extends Activity> type, String oppId, int block) {
		// INTENT_ID names the other member and INTENT_BLOCK gives the block state the screen
		// starts with.
		return Robolectric.buildActivity(type, new Intent().putExtra(Constants.INTENT_ID, oppId)
				.putExtra(Constants.INTENT_BLOCK, block)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.edtMessage)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	private static void answerYes(Activity chat, int button, String question, String reply) {
		// Taps the button, checks the dialog's question, presses the positive button, then waits
		// for the toast that confirms the server call.
		chat.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppStart.idleUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The rows as the adapter draws them: which side, and the text. */
	private static List<String> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listMessages);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build a fresh row each time. The right-hand
			// layout being visible marks the signed-in member's own message, and its text sits in
			// a different view from the left one.
			View row = list.getAdapter().getView(i, null, list);
			boolean mine = row.findViewById(R.id.linChatRight).getVisibility() == View.VISIBLE;
			rows.add((mine ? "right:" : "left:")
					+ ((TextView) row.findViewById(mine ? R.id.txtChatText1 : R.id.txtChatText)).getText());
		}
		return rows;
	}

	/**
	 * Keeps server messages with me at either end as sender>receiver:text, from columns 0, 1 and
	 * 2. For example, Ann sending "Yes" to Bob gives "annId>bobId:Yes".
	 */
	private List<String> serverMessages() {
		List<String> mine = new ArrayList<String>();
		for (String[] m : server.messages()) {
			if (m[0].equals(me) || m[1].equals(me))
				mine.add(m[0] + ">" + m[1] + ":" + m[2]);
		}
		return mine;
	}
}
