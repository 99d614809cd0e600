/*
 * Checks app start-up and the first screens through Robolectric. The first test covers the work
 * done at start-up: a location service is started and the chat message table is created. It then
 * checks that the blank entry screen leads to login, and that login forwards a signed-in member
 * home and drops its location listener when destroyed. The second test covers the two extras the
 * blank screen reacts to: exit closes it, and sign-out sends it to login.
 */
package com.brivovan.fiindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import com.brivovan.fiindme.activity.BlankActivity;
import com.brivovan.fiindme.activity.HomeActivity;
import com.brivovan.fiindme.activity.LocationUpdateService;
import com.brivovan.fiindme.activity.LoginActivity;
import com.brivovan.fiindme.database.DBChatMessages;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// The stub server and permissions are prepared before the application is read, so start-up
		// sees them from the first call.
		AppStart.server();
		AppStart.grantPermissions();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startOpensLoginAndForwardsASignedInMemberHome() throws Exception {
		assertTrue(app instanceof FindMeApp);
		// Start-up must already have asked for the location service before any screen is built.
		assertEquals(LocationUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		SQLiteDatabase db = app.openOrCreateDatabase(DBChatMessages.database_name, Context.MODE_PRIVATE, null);
		// sqlite_master lists every table in the database, so a first row here means the chat
		// table exists.
		Cursor table = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
				new String[] { DBChatMessages.table_name });
		assertTrue(table.moveToFirst());
		table.close();
		db.close();

		// With nobody signed in, the blank screen has to lead to login, and login must not start
		// anything further.
		Activity login = AppStart.next(Robolectric.buildActivity(BlankActivity.class).setup().get());
		assertTrue(login instanceof LoginActivity);
		assertNull(shadowOf(login).getNextStartedActivity());

		// Once a member is signed in, a fresh login screen starts home and finishes itself.
		Api.signIn(Api.register("Hal", Api.email("Hal"), "Male"));
		ActivityController<LoginActivity> forwarding = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity again = forwarding.get();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		forwarding.destroy();
		// After destroy, the login screen must no longer be registered for location updates.
		assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().contains(again));
	}

	@Test
	public void blankActivityClosesOnExitAndOpensLoginOnSignOut() {
		// With the exit extra, the screen finishes without starting another.
		Intent exit = new Intent(app, BlankActivity.class).putExtra(Constants.INTENT_KEY_EXIT, true)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity closed = Robolectric.buildActivity(BlankActivity.class, exit).setup().get();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());

		Intent signOut = new Intent(app, BlankActivity.class).putExtra(Constants.INTENT_KEY_SINGOUT, true)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity signedOut = Robolectric.buildActivity(BlankActivity.class, signOut).setup().get();
		// With the sign-out extra, the screen stays open and starts login.
		assertFalse(signedOut.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
	}
}
