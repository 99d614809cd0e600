/*
 * Drives the profile screens in Robolectric against the server from AppStart.server(), whose
 * stored member records, reports and follow pairs the tests check. The static helpers prepare
 * data: upload and picture post files into a member's slot and return the stored path. profile
 * opens a screen and waits until its name field fills. width reads back a displayed bitmap's
 * width. The tests cover another member's profile (details, taps before loading, navigation,
 * report, location privacy), follow toggling, and the own profile's cover chosen in the gallery.
 * upload, profile and width are also used by other test classes.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.brivovan.fiindme.utils.MultipartUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	/**
	 * Set in setUp; the tests read member records, reports and follow state from it, and one test
	 * locks on it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Fetches the server before granting permissions; upload and picture also call
		// AppStart.server() directly, so they can run from other test classes.
		server = AppStart.server();
		AppStart.grantPermissions();
	}

	/** Uploads a file into the member's slot through UpdateProfile; returns the stored path. */
	static String upload(String email, String slot, File file) throws Exception {
		// The member's ID is looked up by email first, so the member must already be registered.
		// After finish, the method returns whatever the server now stores under the same slot
		// name.
		MultipartUtility multipart = new MultipartUtility(Constants.BASE_URL + "Command=UpdateProfile&ID="
				+ AppStart.server().member(email).get("ID"), "UTF-8");
		multipart.addFilePart(slot, file);
		multipart.finish();
		return AppStart.server().member(email).get(slot);
	}

	/** Uploads a PNG of the given width, half as high. */
	static String picture(String email, String slot, int width) throws Exception {
		File png = File.createTempFile("pic", ".png");
		// The height is width / 2 with integer division, so picture(email, "CoverPic", 40) writes
		// a 40x20 RGB image.
		ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", png);
		return upload(email, slot, png);
	}

	/** Opens the profile screen (of oppId, or with none the own one) and waits for its details. */
	static <T extends OppUserProfileActivity> ActivityController<T> profile(Class<T> type, String oppId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Without the extra the screen is opened with no ID, which is the own-profile case used
		// with ProfileActivity.
		if (oppId != null) {
			intent.putExtra(Constants.INTENT_ID, oppId);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		TextView name = controller.get().findViewById(R.id.txtFullName);
		// A non-empty full-name field is the sign that the details arrived; the test fails if
		// idleUntil reports false.
		assertTrue(AppStart.idleUntil(() -> name.length() > 0));
		return controller;
	}

	static int width(ImageView view) {
		// Returns -1 when no drawable is set, because instanceof is false for null, and also for
		// any non-bitmap drawable, so tests can wait for a real bitmap.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks only the class of the next started activity and returns its intent so callers can
	 * inspect extras.
	 */
	private static Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	private static void assertToast(String text) {
		// The idleUntil result is ignored; the assertEquals that follows gives a readable failure
		// showing the latest toast.
		AppStart.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherMembersProfileShowsDetailsAndLeadsOn() throws Exception {
		String me = Api.register("Ann", Api.email("Ann"), "Female");
		String bob = Api.register("Bob", Api.email("Bob"), "Male");
		// Bob gets zodiac, personal info and address; the country asserted later is not set
		// anywhere in this test.
		Api.call("Command", "UpdateProfile", "ID", bob, "Zodiac", "Leo", "Persoinfo", "Likes hiking", "address",
				"1 Main St");
		Api.call("Command", "UpdateProfile", "ID", me, "Zodiac", "Aries");
		// MyID bob with FollowingId me makes Bob follow Ann, which is why Bob's screen shows
		// Followers: 0 and Following: 1.
		Api.call("Command", "Follow", "FollowingId", me, "MyID", bob);
		Api.signIn(me);
		// The zodiac match reads Ann's sign from local settings as well as the server, so both are
		// set to Aries.
		new AppSettings(RuntimeEnvironment.getApplication()).setCurrentUserZodiac("Aries");
		synchronized (server) { // taps before the profile has come back open nothing
			for (Class<? extends OppUserProfileActivity> screen : Arrays.asList(OppUserProfileActivity.class,
					ProfileActivity.class)) {
				// Each of the two screen classes is built for Bob, and all five image views are
				// tapped while the server lock is held; neither screen may start an activity.
				OppUserProfileActivity early = Robolectric.buildActivity(screen, new Intent(
						RuntimeEnvironment.getApplication(), screen).putExtra(Constants.INTENT_ID, bob)).setup().get();
				for (int id : new int[] { R.id.imgMap, R.id.imgFollow, R.id.imgChat, R.id.imgProfile, R.id.imgBanner })
					early.findViewById(id).performClick();
				assertNull(shadowOf(early).getNextStartedActivity());
			}
		}
		OppUserProfileActivity a = profile(OppUserProfileActivity.class, bob).get();

		assertEquals("Bob - (0%)", text(a, R.id.txtFullName));
		assertEquals("1 Main St", text(a, R.id.txtAddress));
		assertEquals("India", text(a, R.id.txtCountry));
		assertEquals("Likes hiking", text(a, R.id.txtPersonalInfo));
		assertEquals("Followers: 0", text(a, R.id.btnFollowers));
		assertEquals("Following: 1", text(a, R.id.btnFollowing));
		a.findViewById(R.id.btnZodiacMatching).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtZodiacMatching).getVisibility());
		// Aries from Ann's settings and Leo from Bob's record give the expected 100.
		assertEquals("Zodiac = Aries + Leo = 100", text(a, R.id.txtZodiacMatching));

		assertEquals(bob, click(a, R.id.btnFollowers, FollowersActivity.class).getStringExtra(Constants.INTENT_ID));
		assertEquals(bob, click(a, R.id.btnFollowing, FollowingActivity.class).getStringExtra(Constants.INTENT_ID));
		assertEquals(bob, click(a, R.id.imgChat, ChattingListActivity.class).getStringExtra(Constants.INTENT_ID));
		click(a, R.id.imgMessage, ChatHistoryActivity.class);
		Member shown = (Member) click(a, R.id.imgMap, MapActivity.class)
				.getSerializableExtra(Constants.INTENT_KEY_MEMBER);
		assertEquals(bob, shown.getId());

		a.findViewById(R.id.imgSpam).performClick();
		// The spam tap only opens a confirmation dialog; the report is sent after the positive
		// button, and the last entry must be reporter then reported.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertToast("You reported this user.");
		assertArrayEquals(new String[] { me, bob }, server.reports().get(server.reports().size() - 1));

		// After Bob switches location off, a freshly loaded screen answers the map tap with a
		// toast and starts nothing.
		Api.call("Command", "LocationPrivacy", "id", bob, "locationOnOff", "0");
		OppUserProfileActivity again = profile(OppUserProfileActivity.class, bob).get();
		again.findViewById(R.id.imgMap).performClick();
		assertEquals("User location is private.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void followIconFlipsOnlyWhenTheServerAgrees() throws Exception {
		String me = Api.register("Cal", Api.email("Cal"), "Male");
		String opp = Api.register("Dee", Api.email("Dee"), "Female");
		// Cal follows Dee from the start, so the icon first shows the unfollow drawable.
		Api.call("Command", "Follow", "FollowingId", opp, "MyID", me);
		Api.signIn(me);
		OppUserProfileActivity a = profile(OppUserProfileActivity.class, opp).get();
		ImageView follow = a.findViewById(R.id.imgFollow);
		assertEquals(R.drawable.unfollow, shadowOf(follow.getDrawable()).getCreatedFromResId());

		// Each tap changes the icon only after the matching toast. It is checked against
		// server.follows both times.
		follow.performClick();
		assertToast("UnFollowed!");
		assertEquals(false, server.follows(me, opp));
		assertEquals(R.drawable.following, shadowOf(follow.getDrawable()).getCreatedFromResId());
		follow.performClick();
		assertToast("Followed!");
		assertTrue(server.follows(me, opp));
		assertEquals(R.drawable.unfollow, shadowOf(follow.getDrawable()).getCreatedFromResId());

		// Signing in as an ID the server does not know makes the follow request fail; both the
		// server state and the icon must stay as they were.
		Api.signIn("999999");
		follow.performClick();
		assertToast("User not found.");
		assertTrue(server.follows(me, opp));
		assertEquals(R.drawable.unfollow, shadowOf(follow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ownProfileShowsTheCoverChosenInTheGallery() throws Exception {
		String email = Api.email("Eva");
		Api.signIn(Api.register("Eva", email, "Female"));
		// Two cover slots with different widths, 40 and 120, so the banner's bitmap width shows
		// which one is displayed.
		String first = picture(email, "CoverPic", 40);
		String second = picture(email, "CoverPic1", 120);
		ActivityController<ProfileActivity> controller = profile(ProfileActivity.class, null);
		ProfileActivity p = controller.get();
		assertEquals("Eva - (0%)", text(p, R.id.txtFullName));
		// On the own profile the follow icon is hidden.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.imgFollow).getVisibility());

		p.findViewById(R.id.imgBanner).performClick();
		// The profile is paused and stopped while the gallery runs, then restarted and resumed
		// below, as on a device returning from another screen.
		controller.pause().stop();
		Activity gallery = AppStart.next(p);
		GalleryActivityTest.awaitFiles(first, second);
		// The assertion below expects this swipe and tap to choose the second upload as
		// DefaultCover.
		GalleryActivityTest.swipe(gallery, -300);
		GalleryActivityTest.tap(gallery);
		assertTrue(AppStart.idleUntil(gallery::isFinishing));
		assertEquals(second, server.member(email).get("DefaultCover"));

		controller.restart().resume();
		ImageView banner = p.findViewById(R.id.imgBanner);
		// The 120-wide second cover is expected to appear as a 60-wide bitmap once the banner
		// reloads.
		AppStart.idleUntil(() -> width(banner) == 60);
		assertEquals(60, width(banner));
	}
}
