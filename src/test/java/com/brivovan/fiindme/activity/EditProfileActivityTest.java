/*
 * Exercises the profile editing screen for a member whose profile was first set on the stub
 * server. A test opens the screen with open, which waits for the profile to fill the form. It then
 * changes fields directly or through the date dialog, the age slider, or the picture and video
 * menus. Finally it saves through done and reads the toast. form flattens the visible fields into
 * one string for comparison, and the member record on the server confirms what was saved.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

	private StubServer server;
	private String email;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
		email = Api.email("eve");
		// Sets the matching age range to 21-35, the match percentage to 60, and the text fields
		// the form is later checked against.
		String id = Api.register("Eve", email, "Female");
		Api.call("Command", "UpdateProfile", "ID", id, "AgeGroup", "21,35", "Defaultper", "60", "city", "Pune",
				"address", "MG Road", "Zodiac", "Leo", "Persoinfo", "Loves maps");
		Api.signIn(id);
	}

	@Test
	public void loadsOwnProfileAndSavesChanges() throws Exception {
		// Stores a profile picture 40 pixels wide and a profile video for the member. The wait
		// below uses that width to know the picture was loaded.
		ProfileScreensTest.picture(email, "ProfilePic", 40);
		ProfileScreensTest.upload(email, "ProfileVideo", File.createTempFile("clip", ".mp4"));
		Activity edit = open();
		ImageView profilePicture = edit.findViewById(R.id.imgProfilePhoto1);
		assertTrue(AppStart.idleUntil(() -> ProfileScreensTest.width(profilePicture) == 40));
		// Loading the profile must raise no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Eve|Test|Eve|" + server.member(email).get("Age") + "|Loves maps|Pune|MG Road|1990-05-20|Female|India|Leo"
				+ "|true|true|Age Matches:21 - 35 Years|60 % Match", form(edit));

		((EditText) edit.findViewById(R.id.edtFirstName)).setText("Evelyn");
		// The dialog opens at the stored 1990-05-20, shown as 1990-4-20 because the month counts
		// from 0. Picking 1995-0-1 sets 1995-01-01, and the age becomes the current year minus
		// 1995.
		assertEquals("1990-4-20", pickDate(edit, 1995, 0, 1));
		ViewGroup range = (ViewGroup) edit.findViewById(R.id.seekBarSizeRange);
		// The first child of the range bar is the slider; dragging from 21 to 25 moves the lower
		// end, giving 25 - 35.
		drag(range.getChildAt(0), 21, 25);
		((SeekBar) edit.findViewById(R.id.skbrPercentage)).setProgress(75);
		((CheckBox) edit.findViewById(R.id.chkMale)).setChecked(false);
		assertEquals("Evelyn|Test|Eve|" + (Calendar.getInstance().get(Calendar.YEAR) - 1995) + "|Loves maps|Pune|MG Road"
				+ "|1995-01-01|Female|India|Leo|false|true|Age Matches :25 - 35 Years|75 % Match", form(edit));

		// Saving finishes the screen. The server then holds the new name and date, AgeGroup
		// "25,35", DefaultPercent 75, and only Female as interest, since Male was unchecked.
		assertEquals("Profile updated successfully.", done(edit));
		assertTrue(edit.isFinishing());
		Map<String, String> member = server.member(email);
		assertEquals("Evelyn|1995-01-01|25,35|75|Female", member.get("Name") + "|" + member.get("Dob") + "|"
				+ member.get("AgeGroup") + "|" + member.get("DefaultPercent") + "|" + member.get("IntrestedIn"));
	}

	@Test
	public void coverPictureIsUploadedThenRemoved() throws Exception {
		Activity edit = open();
		// With no cover picture yet, the slot offers only Gallery and Camera.
		edit.findViewById(R.id.imgCoverPhoto2).performClick();
		assertEquals(Arrays.asList("Gallery", "Camera"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
		// The gallery result carries a content address that the resolver serves, so the screen can
		// read the picked image.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(edit)));
		assertEquals("Profile updated successfully.", done(edit));
		assertFalse(server.member(email).get("CoverPic1").isEmpty());

		Activity again = open();
		again.findViewById(R.id.imgCoverPhoto2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picture(again)));
		again.findViewById(R.id.imgCoverPhoto2).performClick();
		// Once the slot holds a picture, the menu gains a third item; choosing it clears the slot,
		// and saving stores CoverPic1 as empty.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Profile updated successfully.", done(again));
		assertEquals("", server.member(email).get("CoverPic1"));
	}

	@Test
	public void passwordRules() throws Exception {
		Activity edit = open();
		// The screen rejects a new password equal to the old one and a confirmation that differs,
		// before anything reaches the server.
		assertEquals("New password match to old password.", done(edit, "secret", "secret", "secret"));
		assertEquals("Confirm password not matched.", done(edit, "secret", "new1", "new2"));
		// A wrong old password is refused by the server and leaves the stored password as it was.
		assertEquals("Failed to update profile.", done(edit, "wrong", "new1", "new1"));
		assertEquals("secret", server.member(email).get("Password"));
		assertEquals("Profile updated successfully.", done(edit, "secret", "new1", "new1"));
		assertEquals("new1", server.member(email).get("Password"));
	}

	@Test
	public void dateOfBirthNeedsEighteenYears() throws Exception {
		Activity edit = open();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A date only 17 years back raises a toast and keeps the old date.
		pickDate(edit, year - 17, 0, 1);
		assertEquals("Please select DOB greater than 18", ShadowToast.getTextOfLatestToast());
		assertEquals("1990-05-20", text(edit, R.id.btnSelectDOB));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A date 18 years before tomorrow is one day short of 18 and is also refused.
		pickDate(edit, tomorrow.get(Calendar.YEAR) - 18, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("1990-05-20", text(edit, R.id.btnSelectDOB));
		// 1 January of the year 18 years back is always at least 18 years ago, so it is accepted
		// and the age shows 18.
		pickDate(edit, year - 18, 0, 1);
		assertEquals((year - 18) + "-01-01|18", text(edit, R.id.btnSelectDOB) + "|" + text(edit, R.id.edtAge));
	}

	@Test
	public void slotsWorkBeforeAndWithoutTheProfile() throws Exception {
		ActivityController<EditProfileActivity> late;
		synchronized (server) { // the profile has not come back when the screen turns
			// The screen is rebuilt while the profile is still pending; the recreated screen must
			// still fill the form once the profile arrives.
			late = Robolectric.buildActivity(EditProfileActivity.class).setup();
			late.recreate();
		}
		assertTrue(AppStart.idleUntil(() -> text(late.get(), R.id.edtFirstName).length() > 0));

		// An id the server does not know gives "User not found." The cover slot then offers only
		// two items, because nothing is there to remove.
		Api.signIn("999999");
		Activity failed = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		AppStart.idleUntil(() -> "User not found.".equals(ShadowToast.getTextOfLatestToast()));
		failed.findViewById(R.id.imgCoverPhoto1).performClick();
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void videoPickedAsADocumentIsUploaded() throws Exception {
		Activity edit = open();
		File clip = File.createTempFile("clip", ".mp4");
		ShadowContentResolver.registerProviderInternal("media", null); // the video's row is in the videos table only
		// The video table query returns a row whose column is the clip's path.
		shadowOf(edit.getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(clip.getPath()));
		for (int key : new int[] { MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT })
			ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), key, "8");
		// The clip is 8 by 8 and lasts 4000 ms. The frame is registered at 2,000,000 microseconds,
		// that is 2 s, halfway through.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 2000000,
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		edit.findViewById(R.id.imgVideo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/video%3A42")));
		assertEquals("Profile updated successfully.", done(edit));
		assertFalse(server.member(email).get("ProfileVideo").isEmpty());
	}

	private static Activity open() {
		Activity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// The first name filling in shows the profile has arrived, so the form is ready to read.
		assertTrue(AppStart.idleUntil(() -> text(edit, R.id.edtFirstName).length() > 0));
		return edit;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String form(Activity edit) {
		// Order is the eight text fields, the gender, country and zodiac spinners, the two
		// interest boxes, then the age match and percentage labels, all joined by '|'.
		StringBuilder out = new StringBuilder();
		for (int id : new int[] { R.id.edtFirstName, R.id.edtLastName, R.id.edtUserName, R.id.edtAge, R.id.edtPersonalInfo,
				R.id.edtCity, R.id.edtAddress, R.id.btnSelectDOB })
			out.append(text(edit, id)).append('|');
		for (int id : new int[] { R.id.spnGender, R.id.spnCountry, R.id.spnZodiac })
			out.append(((Spinner) edit.findViewById(id)).getSelectedItem()).append('|');
		for (int id : new int[] { R.id.chkMale, R.id.chkFemale })
			out.append(((CheckBox) edit.findViewById(id)).isChecked()).append('|');
		return out.append(text(edit, R.id.txtAgeMatch)).append('|').append(text(edit, R.id.txtDefaultPercentage)).toString();
	}

	/** Picks a date in the date of birth dialog; returns the date it opened at (month from 0). */
	private static String pickDate(Activity edit, int year, int month, int day) {
		edit.findViewById(R.id.btnSelectDOB).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Read before updateDate, so this is the date the dialog opened at.
		String opened = dialog.getDatePicker().getYear() + "-" + dialog.getDatePicker().getMonth() + "-"
				+ dialog.getDatePicker().getDayOfMonth();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true);
		return opened;
	}

	/** Presses the slider at the thumb of one value and lets go at another. */
	private static void drag(View bar, int from, int to) {
		float r = bar.getHeight() / 2f;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, to },
				{ MotionEvent.ACTION_UP, to } }) {
			// The track runs from r to width minus r for values 18 to 99, since 81 steps span the
			// usable width. Value 18 lands at x = r, value 99 at width - r, and value 21 at r +
			// 3/81 of the usable width. Touches are made at mid-height.
			float x = r + (step[1] - 18) / 81f * (bar.getWidth() - 2 * r);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, r, 0));
		}
	}

	/** A picture as the gallery hands it back: a content address and its media row. */
	private static Uri picture(Activity edit) throws Exception {
		// Writes an 8 by 8 PNG to the cache so the screen has real image bytes to read.
		File file = new File(edit.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://gallery.test/pictures/31");
		// The stream and the cursor are both registered for the same address, so the screen can
		// open the image and look up its file path.
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		shadowOf(edit.getContentResolver()).setCursor(uri, row(file.getPath()));
		return uri;
	}

	/** A media row whose one column is the file's path. */
	private static BaseCursor row(String path) {
		// Every column name maps to index 0, moveToFirst always succeeds, and getString always
		// returns the path. close does nothing.
		return new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		};
	}

	/**
	 * Fills the old, new and confirm password fields, then saves.
	 */
	private static String done(Activity edit, String old, String password, String confirm) {
		((EditText) edit.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) edit.findViewById(R.id.edtNewPassword)).setText(password);
		((EditText) edit.findViewById(R.id.edtConfPassword)).setText(confirm);
		return done(edit);
	}

	private static String done(Activity edit) {
		// Cleared first so the wait sees only the toast from this save. The result is null if no
		// toast appears within the wait.
		ShadowToast.reset();
		edit.findViewById(R.id.btnDone).performClick();
		AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
