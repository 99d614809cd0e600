/*
 * Robolectric tests for the picture gallery that opens from a profile's banner or profile picture.
 * They register members and put pictures of chosen widths on the stub server through
 * ProfileScreensTest.picture. They wait until the app's cache holds each file whole, then drive
 * the gallery with synthetic touch events. swipe and tap send MotionEvent sequences to the gallery
 * image view, and the picture on show is told apart by its width. On the member's own profile,
 * choose reads back through server.member which path a tap made the DefaultProfile. The server
 * field set in setUp is also the lock used while the gallery opens.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
	}

	/** Waits until the app has cached the server's pictures whole (images/ are covers, profilePic/ profile pictures). */
	static void awaitFiles(String... paths) throws Exception {
		// The cache root is FiindMe under the app's data directory. The subfolder depends on the
		// path prefix: images/a.jpg goes under folder_cover, and any other path goes under
		// folder_profile. Only the part of the path from its last slash onward is kept.
		File cache = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName(), "FiindMe");
		for (String path : paths) {
			File file = new File(cache, (path.startsWith("images/") ? Constants.folder_cover : Constants.folder_profile)
					+ path.substring(path.lastIndexOf('/')));
			// The server's copy is read in full to learn its byte count. Waiting for the same
			// length locally means the file is complete, not just created.
			try (InputStream in = new URL(Constants.FILE_BASE_URL + path).openStream()) {
				int size = in.readAllBytes().length;
				assertTrue(AppStart.idleUntil(() -> file.length() == size));
			}
		}
	}

	/** A fling of dx pixels across the picture in 30 ms: down, two moves, up. */
	static void swipe(Activity gallery, int dx) {
		View view = gallery.findViewById(R.id.imgProfileGallery);
		long t = SystemClock.uptimeMillis();
		// Leftward flings start at x 400 and rightward ones at 50. For example, dx -300 runs
		// through x 400, 300, 200 and 100, and dx 300 through 50, 150, 250 and 350.
		float x = dx < 0 ? 400 : 50;
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Float division keeps the thirds of dx exact, where integer division would truncate
			// them.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + dx * i / 3f, 300, 0));
		}
		// The condition is already true, so only the idling itself matters here and the result is
		// ignored.
		AppStart.idleUntil(() -> true);
	}

	static void tap(Activity gallery) {
		View view = gallery.findViewById(R.id.imgProfileGallery);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart form a tap with no movement, unlike swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static Activity gallery(Class<? extends OppUserProfileActivity> screen, String oppId, int picture) {
		// Opens the profile through ProfileScreensTest.profile, clicks the given picture view and
		// returns the activity that click started.
		OppUserProfileActivity profile = ProfileScreensTest.profile(screen, oppId).get();
		profile.findViewById(picture).performClick();
		return AppStart.next(profile);
	}

	@Test
	public void swipesMoveThroughTheCoversAndAnEmptyGalleryCloses() throws Exception {
		String email = Api.email("Gil"), gil = Api.register("Gil", email, "Male");
		Api.signIn(Api.register("Hana", Api.email("Hana"), "Female"));
		String[] covers = { ProfileScreensTest.picture(email, "CoverPic", 40),
				ProfileScreensTest.picture(email, "CoverPic1", 80), ProfileScreensTest.picture(email, "CoverPic2", 120) };
		Activity g = gallery(OppUserProfileActivity.class, gil, R.id.imgBanner);
		awaitFiles(covers);
		ImageView picture = g.findViewById(R.id.imgProfileGallery);
		// Two leftward swipes and one rightward swipe move forward twice and back once. The last
		// check therefore expects the same width as after the first swipe.
		swipe(g, -300);
		assertEquals(40, ProfileScreensTest.width(picture));
		swipe(g, -300);
		assertEquals(60, ProfileScreensTest.width(picture));
		swipe(g, 300);
		assertEquals(40, ProfileScreensTest.width(picture));
		// Clearing the latest dialog first lets the null check prove the tap opened none. On
		// another member's gallery the screen also stays open.
		ShadowDialog.reset();
		tap(g);
		assertNull(ShadowDialog.getLatestDialog());
		AppStart.idleUntil(() -> true);
		assertFalse(g.isFinishing());

		// This member has uploaded no covers, so the gallery toasts and finishes straight away.
		Activity empty = gallery(OppUserProfileActivity.class, Api.register("Ida", Api.email("Ida"), "Female"),
				R.id.imgBanner);
		assertEquals("No images uploaded for cover!!", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void swipesStopAtTheFirstAndLastPicture() throws Exception {
		String email = Api.email("Jo");
		Api.signIn(Api.register("Jo", email, "Male"));
		String first = ProfileScreensTest.picture(email, "ProfilePic", 40);
		String middle = ProfileScreensTest.picture(email, "ProfilePic1", 80);
		String last = ProfileScreensTest.picture(email, "ProfilePic2", 120);
		ProfileScreensTest.picture(email, "CoverPic", 200);
		OppUserProfileActivity profile = ProfileScreensTest.profile(ProfileActivity.class, null).get();
		awaitFiles(first);
		// The cached file name is folder_profile plus the part of the path from its last slash, as
		// in awaitFiles.
		new File("/data/data/" + profile.getPackageName(), "FiindMe/" + Constants.folder_profile
				+ first.substring(first.lastIndexOf('/'))).delete();
		ImageView shown;
		synchronized (server) { // no download lands while the gallery opens, so the first picture is uncached
			profile.findViewById(R.id.imgProfile).performClick();
			shown = AppStart.next(profile).findViewById(R.id.imgProfileGallery);
		}
		// Once the lock is released the download can complete. The gallery must then show the
		// first picture, which is 40 px wide.
		awaitFiles(first);
		assertTrue(AppStart.idleUntil(() -> ProfileScreensTest.width(shown) == 40));
		// Three leftward swipes over three pictures end on the last one. A rightward swipe at the
		// start stays on the first picture, so 300 then -300 lands on the middle one, and 300
		// alone keeps the first.
		assertEquals(last, choose(email, -300, -300, -300));
		assertEquals(middle, choose(email, 300, -300));
		assertEquals(first, choose(email, 300));
	}

	private String choose(String email, int... swipes) throws Exception {
		// Each call opens a new gallery from the member's own profile, so the swipes count from
		// where a fresh gallery starts.
		Activity g = gallery(ProfileActivity.class, null, R.id.imgProfile);
		for (int dx : swipes) {
			swipe(g, dx);
		}
		tap(g);
		// On the own gallery a tap finishes the screen. The returned DefaultProfile is the path
		// the server stored for the picture that was on show.
		assertTrue(AppStart.idleUntil(g::isFinishing));
		return server.member(email).get("DefaultProfile");
	}
}
