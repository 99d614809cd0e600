/*
 * Robolectric tests for the sign-in screen. They cover email sign-in with its validation toasts,
 * the forgot-password and reset-password dialogs, and Facebook sign-in, which either finds a
 * member by email or registers a new one through a form dialog. Helpers type into screens or
 * dialogs, open a dialog by clicking its button, and wait for a toast. started waits for a screen
 * to finish before reading which activity it started. The Facebook profile is set on
 * SimpleFacebook before a screen is opened and cleared in tearDown, and server.member reads back
 * what was stored.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.androidquery.AQuery;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
	}

	@After
	public void tearDown() {
		// Runs after every test so no Facebook profile stays signed in for the next one.
		SimpleFacebook.signOut();
	}

	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static Dialog dialog(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Returns whichever dialog is latest, so callers depend on the click having shown one.
		return ShadowDialog.getLatestDialog();
	}

	private static void toastAfter(Runnable click, String expected) {
		click.run();
		assertTrue(expected, AppStart.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static String started(Activity screen) {
		assertTrue(AppStart.idleUntil(screen::isFinishing));
		// Waiting for isFinishing first means the screen has moved on. The next started intent is
		// then consumed and its class name returned.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private static void pickDate(Dialog form, int year) {
		// Months are zero-based in updateDate, so 4 is May and the form later shows 20/5 followed
		// by the year.
		pickDate(form, year, 4, 20);
	}

	private static void pickDate(Dialog form, int year, int month, int day) {
		form.findViewById(R.id.btnSelectDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback, and any toast it raises, before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a photo slot of the Facebook form and hands back a served picture, as the photo picker does. */
	private static void pickPhoto(LoginActivity screen, Dialog form, int slot, String path) {
		form.findViewById(slot).performClick();
		// The result goes straight to onActivityResult, with the served picture's full URL in
		// photoUrl. awaitCached then waits until AQuery has cached that URL.
		screen.onActivityResult(Constants.SELECT_PHOTO, Activity.RESULT_OK, new Intent().putExtra("photoUrl", Constants.FILE_BASE_URL + path));
		awaitCached(screen, Constants.FILE_BASE_URL + path);
	}

	private static void awaitCached(Activity screen, String url) {
		assertTrue(AppStart.idleUntil(() -> new AQuery(screen).getCachedFile(url) != null));
	}

	private static int width(String path) throws Exception {
		// Reads the served picture with ImageIO and returns its pixel width, which is how the
		// assertions tell pictures apart.
		return ImageIO.read(new URL(Constants.FILE_BASE_URL + path)).getWidth();
	}

	@Test
	public void emailSignInOpensDashboardFirstThenHome() throws Exception {
		String email = Api.email("Ann");
		String id = Api.register("Ann", email, "Female");
		LoginActivity login = open();
		Runnable signIn = () -> login.findViewById(R.id.btnSignIn).performClick();
		// Each failed attempt only toasts: first for the empty email, then for the empty password,
		// then for a password the server rejects.
		toastAfter(signIn, "Please enter email id");
		type(login, R.id.edtEmail, email);
		toastAfter(signIn, "Please enter password");
		type(login, R.id.edtPassword, "wrong");
		toastAfter(signIn, "Invalid email or password.");
		type(login, R.id.edtPassword, "secret");
		signIn.run();
		// A first sign-in opens DashboardActivity and stores the member id in AppSettings.
		assertEquals(DashboardActivity.class.getName(), started(login));
		assertEquals(id, new AppSettings(login).getCurrentUserId());

		// After UpdateFirstLoginMessage for this member and a sign-out through Api.signIn(null),
		// the same credentials lead to HomeActivity instead.
		Api.call("Command", "UpdateFirstLoginMessage", "ID", id);
		Api.signIn(null);
		LoginActivity again = open();
		type(again, R.id.edtEmail, email);
		type(again, R.id.edtPassword, "secret");
		again.findViewById(R.id.btnSignIn).performClick();
		assertEquals(HomeActivity.class.getName(), started(again));
	}

	@Test
	public void forgotAndResetPasswordShowTheServerAnswers() throws Exception {
		String email = Api.email("Bob");
		Api.register("Bob", email, "Male");
		LoginActivity login = open();
		Dialog forgot = dialog(login, R.id.btnForgotPassword);
		// An empty field, an unregistered address and the member's own email give three different
		// toasts, and each attempt uses a newly opened dialog.
		toastAfter(() -> forgot.findViewById(R.id.btnSend).performClick(), "Please enter valid email id");
		Dialog unknown = dialog(login, R.id.btnForgotPassword);
		type(unknown, R.id.edtForgotPassword, "nobody@example.com");
		toastAfter(() -> unknown.findViewById(R.id.btnSend).performClick(), "Email is not registered.");
		Dialog known = dialog(login, R.id.btnForgotPassword);
		type(known, R.id.edtForgotPassword, email);
		toastAfter(() -> known.findViewById(R.id.btnSend).performClick(), "Email send successfully");
		// The server has replaced the password, so the reset dialogs below use this stored value
		// as the old one.
		String temporary = server.member(email).get("Password");
		assertNotEquals("secret", temporary);

		Dialog mismatch = dialog(login, R.id.btnResetPassword);
		type(mismatch, R.id.edtPasswordOld, temporary);
		type(mismatch, R.id.edtPasswordNew, "fresh1");
		type(mismatch, R.id.edtPasswordNewConfirm, "fresh2");
		// New and confirm differ, so the reset is refused; with matching values fresh1 is stored.
		toastAfter(() -> mismatch.findViewById(R.id.btnReset).performClick(), "Please enter valid password");
		Dialog reset = dialog(login, R.id.btnResetPassword);
		type(reset, R.id.edtPasswordOld, temporary);
		type(reset, R.id.edtPasswordNew, "fresh1");
		type(reset, R.id.edtPasswordNewConfirm, "fresh1");
		toastAfter(() -> reset.findViewById(R.id.btnReset).performClick(), "Reset successfully.");
		assertEquals("fresh1", server.member(email).get("Password"));
	}

	@Test
	public void facebookSignInFindsOrRegistersTheMember() throws Exception {
		LoginActivity nobody = open();
		// With no Facebook profile signed in, the click starts nothing and leaves no form dialog
		// showing.
		nobody.findViewById(R.id.btnFacebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nobody).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnDone));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		String known = Api.email("Cy");
		String id = Api.register("Cy", known, "Male");
		// This profile's email matches a registered member, so the click signs straight in as that
		// member.
		SimpleFacebook.signIn(new Profile.Builder().setFirstName("Cy").setLastName("Test").setEmail(known)
				.setGender("male").setBirthday("05/20/1990").setLocation("Pune, India").build());
		LoginActivity member = open();
		member.findViewById(R.id.btnFacebook).performClick();
		assertEquals(HomeActivity.class.getName(), started(member));
		assertEquals(id, new AppSettings(member).getCurrentUserId());

		Api.signIn(null);
		String fresh = Api.email("Dee");
		// The newcomer's Facebook picture is a served cover 30 px wide, and it ends up as the
		// first cover.
		String fbPicture = Constants.FILE_BASE_URL + ProfileScreensTest.picture(known, "CoverPic", 30);
		SimpleFacebook.signIn(new Profile.Builder().setFirstName("Dee").setLastName("Lane").setEmail(fresh)
				.setGender("female").setBirthday("05/20").setLocation("Pune").setPicture(fbPicture).build());
		LoginActivity newcomer = open();
		newcomer.findViewById(R.id.btnFacebook).performClick();
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDone) != null));
		Dialog form = ShadowDialog.getLatestDialog();
		awaitCached(newcomer, fbPicture);
		// Slots 2 and 5 fill CoverPic1 and CoverPic4, as the widths checked at the end show.
		pickPhoto(newcomer, form, R.id.imgCoverPhoto2, ProfileScreensTest.picture(known, "CoverPic1", 50));
		pickPhoto(newcomer, form, R.id.imgCoverPhoto5, ProfileScreensTest.picture(known, "CoverPic2", 70));
		assertEquals("Dee", ((TextView) form.findViewById(R.id.edtFirstName)).getText().toString());
		Runnable done = () -> form.findViewById(R.id.btnDone).performClick();
		// Done checks the user name, then the city, then the date of birth, toasting until each
		// one is filled.
		toastAfter(done, "Please enter user name.");
		type(form, R.id.edtUserName, "dee");
		toastAfter(done, "Please enter city.");
		type(form, R.id.edtCity, "Pune");
		toastAfter(done, "Please select date of birth.");
		// A date ten years back is refused with a toast from the picker.
		toastAfter(() -> pickDate(form, Calendar.getInstance().get(Calendar.YEAR) - 10),
				"Please select DOB greater than 18");
		pickDate(form, 1990);
		assertEquals("20/5/1990", ((TextView) form.findViewById(R.id.btnSelectDOB)).getText().toString());
		// A birth date one day short of 18 years is refused without a toast, so the button keeps
		// showing the earlier date.
		Calendar birthdayTomorrow = Calendar.getInstance();
		birthdayTomorrow.add(Calendar.YEAR, -18);
		birthdayTomorrow.add(Calendar.DAY_OF_MONTH, 1);
		int day = birthdayTomorrow.get(Calendar.DAY_OF_MONTH), month = birthdayTomorrow.get(Calendar.MONTH);
		pickDate(form, birthdayTomorrow.get(Calendar.YEAR), month, day);
		assertEquals("20/5/1990", ((TextView) form.findViewById(R.id.btnSelectDOB)).getText().toString());
		// Typing that date straight into the button goes around the picker, and Done then rejects
		// it with its own age toast. The month is written one-based here.
		type(form, R.id.btnSelectDOB, day + "/" + (month + 1) + "/" + birthdayTomorrow.get(Calendar.YEAR));
		toastAfter(done, "User having age greater than 18 are allowed.");
		// Typed text in d/M/yyyy form is accepted, and the server stores it as yyyy-MM-dd.
		type(form, R.id.btnSelectDOB, "20/5/1990");
		done.run();
		assertEquals(DashboardActivity.class.getName(), started(newcomer));
		Map<String, String> registered = server.member(fresh);
		assertEquals(registered.get("ID"), new AppSettings(newcomer).getCurrentUserId());
		assertEquals("dee", registered.get("UserName"));
		assertEquals("1990-05-20", registered.get("Dob"));
		// Gender comes from the Facebook profile, and IntrestedIn is stored as the other gender.
		assertEquals("Female", registered.get("Gender"));
		assertEquals("Male", registered.get("IntrestedIn"));
		assertEquals("Pune", registered.get("City"));
		// Widths 30, 50 and 70 show that the Facebook picture, slot 2 and slot 5 landed in
		// CoverPic, CoverPic1 and CoverPic4.
		assertEquals("30|50|70", width(registered.get("CoverPic")) + "|" + width(registered.get("CoverPic1")) + "|"
				+ width(registered.get("CoverPic4")));
	}
}
