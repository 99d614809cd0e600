/*
 * Checks that each SettingsActivity button opens the expected screen or intent. setUp signs in a
 * newly registered member, signs in a Facebook profile with the same email and opens the screen.
 * tearDown signs Facebook out again after each test. The test runs the FAQ, share, contact, phone
 * book, Facebook and Home buttons. It then opens a second settings screen to check sign-out: local
 * user cleared, Facebook logged out, and BlankActivity leading to LoginActivity.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
		String email = Api.email("Sam");
		Api.signIn(Api.register("Sam", email, "Male"));
		SimpleFacebook.signIn(new Profile.Builder().setEmail(email).build());
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Undoes the Facebook sign-in from setUp so the next test does not start logged in.
		SimpleFacebook.signOut();
	}

	/**
	 * Returns the next started intent, or null when the tap started nothing.
	 */
	private Intent tap(int button) {
		settings.findViewById(button).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	private String screen(int button) {
		return tap(button).getComponent().getClassName();
	}

	@Test
	public void settingsOpenEachScreenInviteAndSignOut() {
		assertEquals(ProfileActivity.class.getName(), screen(R.id.btnMyProfile));
		assertEquals(EditProfileActivity.class.getName(), screen(R.id.btnEditProfile));
		assertEquals(QuestionsListActivity.class.getName(), screen(R.id.btnEditQuiz));

		settings.findViewById(R.id.btnFAQ).performClick();
		Activity faq = AppStart.next(settings);
		assertTrue(faq instanceof FAQActivity);
		assertTrue(AppStart.describe(faq.getWindow().getDecorView()).contains("How do I sign in?"));

		// The started intent wraps the real share intent in EXTRA_INTENT; its text must end with
		// the app URL.
		Intent share = tap(R.id.btnShareSocialMedia).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.APP_URL));
		Intent mail = tap(R.id.btnContactUs).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		// Adds phone number 555-0105 under contact ID 5 in the phone book; picking contact 5 must
		// yield an SMS intent addressed to that number.
		DashboardActivityTest.phoneBook().phones.put("5", new String[] { "555-0105" });
		Intent sms = DashboardActivityTest.pick(settings, R.id.btnPhoneBook, Activity.RESULT_OK, "5");
		assertEquals("555-0105", sms.getStringExtra("address"));

		settings.findViewById(R.id.btnFacebook).performClick();
		// The Facebook button logs under tag FB; the test checks for the cancel message.
		assertTrue(ShadowLog.getLogsForTag("FB").stream().anyMatch(log -> log.msg.equals("Canceled the dialog")));

		// Home also finishes the settings screen, so sign-out needs a freshly built one.
		assertEquals(HomeActivity.class.getName(), screen(R.id.btnHome));
		assertTrue(settings.isFinishing());

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnSignOut).performClick();
		assertTrue(AppStart.idleUntil(settings::isFinishing));
		assertNull(new AppSettings(settings).getCurrentUserId());
		assertFalse(SimpleFacebook.getInstance(settings).isLogin());
		Activity blank = AppStart.next(settings);
		assertTrue(blank instanceof BlankActivity);
		// BlankActivity must receive the sign-out flag and FLAG_ACTIVITY_CLEAR_TOP before it moves
		// on to LoginActivity.
		assertTrue(blank.getIntent().getBooleanExtra(Constants.INTENT_KEY_SINGOUT, false));
		assertTrue((blank.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(AppStart.next(blank) instanceof LoginActivity);
	}
}
