/*
 * Robolectric tests for the match list and map screen, the match percentage screen, and the map
 * opened from another member's profile. map fetches the GoogleMap from the screen's
 * SupportMapFragment with id map. pin waits until a marker with the given title appears and
 * returns it. Started intents are checked with HomeActivityTest.assertStarted, which consumes each
 * one, so every click must be followed by its own check.
 */
package com.brivovan.fiindme.activity;

import static com.brivovan.fiindme.activity.HomeActivityTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
	}

	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker pin(GoogleMap map, String title) {
		// A one-element array carries the marker out of the lambda; if several markers share the
		// title, the last one is returned.
		Marker[] pin = new Marker[1];
		assertTrue(AppStart.idleUntil(() -> {
			for (Marker marker : map.getMarkers())
				if (marker.getTitle().equals(title))
					pin[0] = marker;
			return pin[0] != null;
		}));
		return pin[0];
	}

	@Test
	public void matchListAndMapOpenProfiles() throws Exception {
		Api.signIn(Api.register("Ella", Api.email("ella"), "Female"));
		String lenno = Api.register("Lenno", Api.email("lenno"), "Male");
		// The check-in position supplies the pin's coordinates asserted below.
		Api.call("Command", "UpdateCheckInPosition", "ID", lenno, "Lati", "47.4", "Long", "8.5");
		// Keeping the controller lets the test drive pause, stop and destroy at the end.
		ActivityController<MatchListMapActivity> controller = Robolectric.buildActivity(MatchListMapActivity.class).setup();
		MatchListMapActivity screen = controller.get();
		ListView list = screen.findViewById(R.id.listMatchProfiles);
		assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null));
		HomeActivityTest.click(list, "Lenno");
		assertStarted(screen, OppUserProfileActivity.class, lenno);

		// Showing the map hides the list, and btnList shows it again.
		screen.findViewById(R.id.btnMap).performClick();
		assertEquals(View.GONE, list.getVisibility());
		Marker pin = pin(map(screen), "Lenno");
		assertEquals(8.5, pin.getPosition().longitude, 0);
		map(screen).performInfoWindowClick(pin);
		assertStarted(screen, OppUserProfileActivity.class, lenno);
		screen.findViewById(R.id.btnList).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// No fix came while the map was shown; leaving the screen drops its location listener.
		controller.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void matchProfileSeekBarAndButtons() {
		MatchProfileActivity screen = Robolectric.buildActivity(MatchProfileActivity.class).setup().get();
		((SeekBar) screen.findViewById(R.id.skbrPercentage)).setProgress(40);
		AppStart.idleUntil(() -> true);
		assertEquals("40 % match", ((TextView) screen.findViewById(R.id.txtPercentage)).getText().toString());
		// The two arrays pair by index: each button starts the class at the same position, with no
		// INTENT_ID extra.
		int[] buttons = { R.id.btnShowMatches, R.id.btnHome, R.id.btnSettings };
		Class<?>[] opens = { MatchListMapActivity.class, ProfileActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertStarted(screen, opens[i], null);
		}
	}

	@Test
	public void profileMapIconShowsMemberOnMap() throws Exception {
		Api.signIn(Api.register("Fritz", Api.email("fritz"), "Male"));
		String nico = Api.register("Nico", Api.email("nico"), "Male");
		// Here the member's plain position from UpdatePosition, not a check-in, supplies the pin
		// and the camera target.
		Api.call("Command", "UpdatePosition", "ID", nico, "Lati", "41.9", "Long", "12.5");
		Activity profile = Robolectric.buildActivity(OppUserProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OppUserProfileActivity.class)
						.putExtra(Constants.INTENT_ID, nico)).setup().get();
		TextView name = profile.findViewById(R.id.txtFullName);
		// The map icon is clicked only after the profile shows the member's name.
		assertTrue(AppStart.idleUntil(() -> name.getText().toString().startsWith("Nico")));
		profile.findViewById(R.id.imgMap).performClick();

		MapActivity screen = (MapActivity) AppStart.next(profile);
		Marker pin = pin(map(screen), "Nico");
		// The map holds exactly one marker, and the camera is centred on the member's latitude.
		assertEquals(1, map(screen).getMarkers().size());
		assertEquals(41.9, map(screen).getCameraTarget().latitude, 0);
		assertEquals(12.5, pin.getPosition().longitude, 0);
		// Home starts ProfileActivity with no id extra and finishes the map screen.
		screen.findViewById(R.id.btnHome).performClick();
		assertStarted(screen, ProfileActivity.class, null);
		assertTrue(screen.isFinishing());
	}
}
