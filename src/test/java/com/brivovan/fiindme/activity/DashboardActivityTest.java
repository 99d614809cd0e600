/*
 * Runs the dashboard for a freshly registered member. PhoneBook is a contacts provider standing in
 * for the phone's contacts. The pick helper taps the invite button, answers the contact picker,
 * and returns the SMS screen that opens. The first test walks the first run: the server's
 * first_login mark, an SMS invite, a Facebook login, the quiz, and back to exit. It ends with a
 * later start going straight home. The second test checks which contact picks lead to an SMS.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/** The phone rows of the contacts a test makes available, by contact id. */
	public static class PhoneBook extends ContentProvider {
		public final Map<String, String[]> phones = new HashMap<String, String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			// Rows come back only for the phone table queried by one contact id with a known id.
			// Any other query gets an empty cursor with the same two columns.
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=?").equals(selection)
					&& phones.containsKey(args[0])) {
				for (String number : phones.get(args[0]))
					cursor.addRow(new Object[] { args[0], number });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static PhoneBook phoneBook() {
		// Builds the provider and registers it under the contacts authority, so the screen's
		// contact queries land in it.
		return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** Taps the invite button, answers the contact pick, returns what opened then. */
	public static Intent pick(Activity screen, int button, int resultCode, String contactId) {
		screen.findViewById(button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// A null contactId returns no data. An id such as "42" becomes the contacts address with
		// 42 appended, as a picker would return it.
		Intent data = contactId == null ? null : new Intent().setData(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
		shadowOf(screen).receiveResult(pick, resultCode, data);
		// The next started activity, or null when the result led to nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private StubServer server;
	private String email;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
		email = Api.email("Dana");
		Api.signIn(Api.register("Dana", email, "Female"));
	}

	@After
	public void tearDown() {
		// Clears the Facebook sign-in made during a test.
		SimpleFacebook.signOut();
	}

	@Test
	public void firstRunInvitesOpensQuizAndExits() {
		phoneBook().phones.put("42", new String[] { "555-0142" });
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The first run marks first_login as "1" on the server, clears the local first-time flag,
		// and keeps the dashboard open.
		assertTrue(AppStart.idleUntil(() -> "1".equals(server.member(email).get("first_login"))));
		assertFalse(dashboard.isFinishing());
		assertFalse(new AppSettings(dashboard).getAppFirstTimeUse());

		// Contact 42 has one number, so the SMS screen opens addressed to it with a body ending in
		// the app link.
		Intent sms = pick(dashboard, R.id.btnContact, Activity.RESULT_OK, "42");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("555-0142", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").endsWith(Constants.APP_URL));

		SimpleFacebook.signIn(new Profile.Builder().setEmail(email).build());
		dashboard.findViewById(R.id.btnFacebook).performClick();
		assertTrue(ShadowLog.getLogsForTag("FB").stream().anyMatch(log -> log.msg.equals("Logged in")));

		// Opening the quiz also finishes the dashboard.
		dashboard.findViewById(R.id.btnQuiz).performClick();
		assertEquals(QuestionsListActivity.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dashboard.isFinishing());

		// Back leads to the blank screen with the exit extra and clear-top, and that screen
		// finishes without starting anything.
		dashboard.onBackPressed();
		Activity blank = AppStart.next(dashboard);
		assertTrue(blank instanceof BlankActivity);
		assertTrue(blank.getIntent().getBooleanExtra(Constants.INTENT_KEY_EXIT, false));
		assertTrue((blank.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(blank.isFinishing());
		assertNull(shadowOf(blank).getNextStartedActivity());

		// With the first-time flag now cleared, a new dashboard forwards straight home and
		// finishes.
		DashboardActivity later = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void pickedContactOpensSmsOnlyWithItsFirstNumber() {
		PhoneBook book = phoneBook();
		book.phones.put("7", new String[] { "555-0107", "555-0207" });
		book.phones.put("8", new String[0]);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		// Contact 7 has two numbers, and only the first is used.
		assertEquals("555-0107", pick(dashboard, R.id.btnContact, Activity.RESULT_OK, "7").getStringExtra("address"));
		// No SMS opens for a contact with no numbers, a cancelled pick, or a result without data.
		assertNull(pick(dashboard, R.id.btnContact, Activity.RESULT_OK, "8"));
		assertNull(pick(dashboard, R.id.btnContact, Activity.RESULT_CANCELED, "7"));
		assertNull(pick(dashboard, R.id.btnContact, Activity.RESULT_OK, null));
	}
}
