/*
 * Robolectric tests that seed a stub server through Api calls, sign a member in, and open the
 * follower, following and chat-history list screens. Each test taps the single row of a list and
 * checks which screen and member id that tap starts. setUp runs before every test, starting the
 * server and granting permissions. list builds a list screen for a given member. tapOnlyRow waits
 * for the list to fill, checks the row's name, clicks it and peeks at the started intent. Peeking
 * leaves that intent queued, so AppStart.next can still be called on the same screen afterwards.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
	}

	/** Waits for the list, checks its only row shows the name, taps it; returns the started intent. */
	private static Intent tapOnlyRow(Activity a, int listId, String name) {
		ListView list = a.findViewById(listId);
		// The adapter appears only once the screen has its data. Asserting idleUntil's result
		// makes a list that never fills fail here, rather than with a null adapter on the next
		// line.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null));
		assertEquals(1, list.getCount());
		// A null convertView makes the adapter inflate a fresh row for position 0, so the row's
		// text can be read without a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// The click goes to the list's item-click listener with position 0 and id 0.
		list.performItemClick(row, 0, 0);
		// Unlike getNextStartedActivity, peek does not remove the intent from the shadow's queue.
		return shadowOf(a).peekNextStartedActivity();
	}

	private static Activity list(Class<? extends Activity> type, String id) {
		// Both list screens take the member whose list they show from the INTENT_ID extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(Constants.INTENT_ID, id);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void followerAndFollowingRowsOpenTheirProfiles() throws Exception {
		String me = Api.register("Kai", Api.email("Kai"), "Male");
		String fan = Api.register("Lou", Api.email("Lou"), "Female");
		String idol = Api.register("Mia", Api.email("Mia"), "Female");
		// With FollowingId me and MyID fan, fan becomes a follower of me. The next call makes me
		// follow idol, so each list holds exactly one row.
		Api.call("Command", "Follow", "FollowingId", me, "MyID", fan);
		Api.call("Command", "Follow", "FollowingId", idol, "MyID", me);
		Api.signIn(me);

		Activity followers = list(FollowersActivity.class, me);
		assertEquals(fan, tapOnlyRow(followers, R.id.listFollowers, "Lou").getStringExtra(Constants.INTENT_ID));
		Activity profile = AppStart.next(followers);
		// The profile title joins the name with a percentage in parentheses.
		assertEquals("Lou - (0%)", ((TextView) profile.findViewById(R.id.txtFullName)).getText().toString());

		Activity following = list(FollowingActivity.class, me);
		assertEquals(idol, tapOnlyRow(following, R.id.listFollowing, "Mia").getStringExtra(Constants.INTENT_ID));
		assertEquals(OppUserProfileActivity.class, AppStart.next(following).getClass());
	}

	@Test
	public void chatHistoryRowsOpenTheChat() throws Exception {
		String me = Api.register("Ned", Api.email("Ned"), "Male");
		String pal = Api.register("Ola", Api.email("Ola"), "Female");
		// pal is the sender and me the receiver, so me's chat history lists pal.
		Api.call("Command", "Chat", "MyID", pal, "OppID", me, "Message", "Hi", "DateTime", "2014-06-01 10:00:00");
		Api.signIn(me);
		Activity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
		assertEquals("Chat History", ((TextView) history.findViewById(R.id.txtTitle)).getText().toString());

		// The chat-history screen reuses the listFollowers view id for its list.
		Intent chat = tapOnlyRow(history, R.id.listFollowers, "Ola");
		assertEquals(ChattingListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(pal, chat.getStringExtra(Constants.INTENT_ID));
		// The default is -1, so reading 0 shows the extra was set to 0 and is not merely absent.
		assertEquals(0, chat.getIntExtra(Constants.INTENT_BLOCK, -1));
	}
}
