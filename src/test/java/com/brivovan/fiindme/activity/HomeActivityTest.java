/*
 * Robolectric tests for the home screen. Members are seeded through Api calls, and open builds the
 * signed-in member's HomeActivity and waits for its match list adapter. The tests then drive rows,
 * buttons, simulated location fixes, the map and a new-message broadcast, reading back through
 * server.member what the app sent. The static helpers find a row by its name text, read a view's
 * text, click a row, and consume the next started intent to check its class and id extra.
 * MatchScreensTest reuses click and assertStarted.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppStart.server();
		AppStart.grantPermissions();
	}

	private HomeActivity open(String me) {
		// Signing in comes first so the screen is built for that member; the first test confirms
		// this through AppSettings.userDetails.
		Api.signIn(me);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listMatchProfiles);
		assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null));
		return home;
	}

	static int position(ListView list, String name) {
		// Each row is inflated afresh with getView and its txtName compared. The first match wins,
		// and a name that is not listed fails with an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.txtName)))
				return i;
		}
		throw new AssertionError(name + " not listed");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(ListView list, String name) {
		int i = position(list, name);
		// Passing the freshly inflated row keeps the view and the position in step; the row id is
		// given as 0.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	static void assertStarted(Activity from, Class<?> type, String id) {
		// getNextStartedActivity removes the intent from the queue, so consecutive calls check
		// consecutive starts. A null id asserts that the extra is absent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra(Constants.INTENT_ID));
	}

	private void toast(String text) {
		// The expected text doubles as the failure message, and the check waits until that text is
		// the latest toast.
		assertTrue(text, AppStart.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listShowsMembersAndOpensProfile() throws Exception {
		String me = Api.register("Homer", Api.email("homer"), "Male");
		String anna = Api.register("Annika", Api.email("annika"), "Female");
		String bodo = Api.register("Bodo", Api.email("bodo"), "Male");
		// me sits one degree of latitude south of anna and bodo at the same longitude. bodo's
		// location is then turned off, so bodo's row shows Private instead of a distance.
		Api.call("Command", "UpdatePosition", "ID", me, "Lati", "52.0", "Long", "13.0");
		Api.call("Command", "UpdatePosition", "ID", anna, "Lati", "53.0", "Long", "13.0");
		Api.call("Command", "UpdatePosition", "ID", bodo, "Lati", "53.0", "Long", "13.0");
		Api.call("Command", "LocationPrivacy", "id", bodo, "locationOnOff", "0");
		HomeActivity home = open(me);
		assertEquals(me, AppSettings.userDetails.getId());

		ListView list = home.findViewById(R.id.listMatchProfiles);
		View row = list.getAdapter().getView(position(list, "Annika"), null, list);
		assertEquals("Gender : Female", text(row, R.id.txtGender));
		// Age is counted in whole years from a fixed birth date to today, so the expected text
		// follows the current date.
		int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
		assertEquals("Age : " + age, text(row, R.id.txtAge));
		assertEquals("Matching : 0%", text(row, R.id.txtMatch));
		// One degree of latitude, 52.0 to 53.0 at the same longitude, is about 111 km, shown in
		// whole kilometres.
		assertEquals("Distance : 111Km", text(row, R.id.txtDistance));
		assertEquals("Private", text(list.getAdapter().getView(position(list, "Bodo"), null, list), R.id.txtDistance));

		click(list, "Annika");
		Activity profile = AppStart.next(home);
		assertTrue(profile instanceof OppUserProfileActivity);
		assertEquals("Annika - (0%)", text(profile.getWindow().getDecorView(), R.id.txtFullName));
	}

	@Test
	public void checkInOutLocationSwitchFixAndHelp() throws Exception {
		String email = Api.email("carla");
		HomeActivity home = open(Api.register("Carla", email, "Female"));
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(9.25);
		// simulateLocation hands the fix to the registered listeners. The toast and the stored
		// Lati show that the screen sent it to the server.
		shadowOf(manager).simulateLocation(fix);
		toast("Location updated.");
		assertEquals("48.5", server.member(email).get("Lati"));

		// Check-in stores the last fix as CheckInLat and CheckInLong; check-out clears CheckInLat
		// to an empty string.
		home.findViewById(R.id.btnCheckIn).performClick();
		toast("You Checked In");
		assertEquals("48.5", server.member(email).get("CheckInLat"));
		assertEquals("9.25", server.member(email).get("CheckInLong"));
		home.findViewById(R.id.btnCheckOut).performClick();
		toast("You Checked Out");
		assertEquals("", server.member(email).get("CheckInLat"));

		home.findViewById(R.id.imgGPS).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to turn off your location?", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog makes the server record LocationOnOff as 0. The wait covers the
		// request, which finishes after the click returns.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppStart.idleUntil(() -> server.member(email).get("LocationOnOff").equals("0")));

		// Help hides itself when clicked, and a freshly built home screen for the same member
		// keeps it hidden. So the choice outlives the activity.
		home.findViewById(R.id.imgHomeHelp).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.imgHomeHelp).getVisibility());
		assertEquals(View.GONE, open(server.member(email).get("ID")).findViewById(R.id.imgHomeHelp).getVisibility());
	}

	@Test
	public void mapPinsMessagesAndNewMessageIcon() throws Exception {
		String me = Api.register("Dora", Api.email("dora"), "Female");
		String pia = Api.register("Pia", Api.email("pia"), "Female");
		// pia gets a check-in position, which the map shows as a pin titled Pia. pia also sends me
		// a message, which puts pia in the chat history.
		Api.call("Command", "UpdateCheckInPosition", "ID", pia, "Lati", "50.1", "Long", "8.6");
		Api.call("Command", "Chat", "MyID", pia, "OppID", me, "Message", "Hello", "DateTime", "2014-06-01 10:00:00");
		HomeActivity home = open(me);

		home.findViewById(R.id.imgMap).performClick();
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// A one-element array lets the lambda hand the found marker out; if several markers share
		// the title, the last one is kept.
		Marker[] pin = new Marker[1];
		assertTrue(AppStart.idleUntil(() -> {
			for (Marker marker : map.getMarkers())
				if (marker.getTitle().equals("Pia"))
					pin[0] = marker;
			return pin[0] != null;
		}));
		assertEquals(50.1, pin[0].getPosition().latitude, 0);
		// Tapping the pin's info window starts pia's profile.
		map.performInfoWindowClick(pin[0]);
		assertStarted(home, OppUserProfileActivity.class, pia);

		home.findViewById(R.id.imgMessage).performClick();
		ListView chats = home.findViewById(R.id.listChatHistory);
		assertTrue(AppStart.idleUntil(() -> chats.getAdapter() != null));
		click(chats, "Pia");
		assertStarted(home, ChattingListActivity.class, pia);

		// With the unread flag set, the broadcast leads to the message_icon_r background checked
		// below.
		new AppSettings(home).setMessageUnread(true);
		home.sendBroadcast(new Intent(Constants.INTENT_ACTION_NEW_MESSAGE));
		AppStart.idleUntil(() -> true);
		View icon = home.findViewById(R.id.imgMessage);
		// getCreatedFromResId tells which drawable resource the background was loaded from.
		assertEquals(R.drawable.message_icon_r, shadowOf(icon.getBackground()).getCreatedFromResId());
	}
}
