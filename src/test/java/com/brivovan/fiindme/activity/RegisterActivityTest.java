/*
 * Exercises the sign-up form in RegisterActivity, reached from LoginActivity's sign-up button. One
 * test fills every field, takes a camera shot, replaces it with a gallery pick and registers. It
 * then checks the stored member, the current user ID and the served photo bytes. The other presses
 * Register after each added field and checks that the validation toasts come in a fixed order,
 * including the refusal of birth dates under 18 years.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity register;

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnSignUp).performClick();
		// The register screen is the activity the login screen starts, so each test begins from
		// the same navigation path.
		register = (RegisterActivity) AppStart.next(login);
	}

	private void type(int id, String text) {
		((TextView) register.findViewById(id)).setText(text);
	}

	private void pickDate(int year) {
		// DatePickerDialog months are zero-based, so month 4 is May, and pickDate(1990) shows as
		// "1990 - 05 - 20".
		pickDate(year, 4, 20);
	}

	private void pickDate(int year, int month, int day) {
		register.findViewById(R.id.btnAge).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the date-set callback has updated the form before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest toast, which is an earlier toast if this click shows none.
	 */
	private String registerSays() {
		register.findViewById(R.id.btnRegister).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerWithAGalleryPhotoOpensDashboard() throws Exception {
		String email = Api.email("Eve");
		type(R.id.edtFirstName, "Eve");
		type(R.id.edtLastName, "Stone");
		type(R.id.edtUserName, "eve");
		type(R.id.edtEmail, email);
		type(R.id.edtPassword, "secret");
		pickDate(1990);
		// Checks the date label before continuing, so the later registration carries this date.
		assertEquals("1990 - 05 - 20", ((TextView) register.findViewById(R.id.btnAge)).getText().toString());
		((CheckBox) register.findViewById(R.id.chkMale)).setChecked(true);
		((CheckBox) register.findViewById(R.id.chkFemale)).setChecked(true);

		ContentValues inGallery = new ContentValues();
		inGallery.put(MediaStore.Images.Media.DISPLAY_NAME, "eve.png");
		inGallery.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts a MediaStore row and reads its DATA path so a real file can sit behind the
		// returned URI.
		Uri picked = register.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery);
		Cursor row = register.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		row.moveToFirst();
		File photo = new File(row.getString(0));
		row.close();
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A camera shot first (the camera's answer to request 11), then the gallery pick replaces it.
		try (FileOutputStream out = new FileOutputStream(AppSettings.getFileForImageCapture(register))) {
			Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result is delivered directly with request code 11 and no data; the image is
		// read from the capture file written above.
		register.onActivityResult(11, Activity.RESULT_OK, null);
		register.findViewById(R.id.btnPhoto).performClick();
		// The first item of the photo dialog is the gallery option, which must start
		// ACTION_GET_CONTENT; the picked URI is returned as its result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(AppStart.idleUntil(register::isFinishing));
		assertEquals("Registration Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> member = AppStart.server().member(email);
		// Registration also signs the new member in locally under the server's ID.
		assertEquals(member.get("ID"), new AppSettings(register).getCurrentUserId());
		assertEquals("Stone", member.get("LastName"));
		// With both the Male and Female boxes checked, the stored IntrestedIn value is Both.
		assertEquals("Both", member.get("IntrestedIn"));
		try (InputStream served = new URL(Constants.FILE_BASE_URL + member.get("ProfilePic")).openStream()) {
			// The served bytes must match the 8x8 gallery file, not the 9x9 camera shot, so the
			// gallery pick replaced it.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void fieldChecksRunInOrderAndRefuseUnder18() {
		// A birth year ten years back is always under 18.
		int young = Calendar.getInstance().get(Calendar.YEAR) - 10;
		assertEquals("Please enter first name", registerSays());
		type(R.id.edtFirstName, "Fay");
		assertEquals("Please enter last name", registerSays());
		type(R.id.edtLastName, "Moss");
		assertEquals("Please enter username", registerSays());
		type(R.id.edtUserName, "fay");
		pickDate(young);
		// An under-18 pick toasts at once and leaves no date set, so the next Register click names
		// the date of birth itself.
		assertEquals("Please select DOB greater than 18", ShadowToast.getTextOfLatestToast());
		assertEquals("Please select valid date of birth", registerSays());
		pickDate(1990);
		pickDate(young);
		// Once a valid date has been picked, a later under-18 pick instead fails Register with the
		// age message.
		assertEquals("Please enter valid age", registerSays());
		pickDate(1990);
		// Exactly 18 years ago plus one day is a day short of 18, so the age check must still
		// refuse it.
		Calendar birthdayTomorrow = Calendar.getInstance();
		birthdayTomorrow.add(Calendar.YEAR, -18);
		birthdayTomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(birthdayTomorrow.get(Calendar.YEAR), birthdayTomorrow.get(Calendar.MONTH),
				birthdayTomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("Please enter valid age", registerSays());
		pickDate(1990);
		// Only a valid date lets the checks go on to email, then email format, then password.
		assertEquals("Please enter email", registerSays());
		type(R.id.edtEmail, "fay.example.com");
		assertEquals("Please enter valid email address", registerSays());
		type(R.id.edtEmail, Api.email("Fay"));
		assertEquals("Please enter password", registerSays());
	}
}
