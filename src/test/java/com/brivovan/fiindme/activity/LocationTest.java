/*
 * Robolectric tests for reading location, with no stub server involved. setUp grants permissions
 * and keeps the shadow LocationManager, through which each test turns providers on or off, sets
 * last known fixes and simulates updates. The tests check that LocationUpdateService takes the
 * last known fix and then one update, and that GPSTracker prefers GPS over network. They also
 * check that LocationServiceErrorMessages maps each code to its string.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.location.LocationServiceErrorMessages;
import com.brivovan.fiindme.utils.GPSTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private Application app;
	private ShadowLocationManager manager;

	@Before
	public void setUp() throws Exception {
		AppStart.grantPermissions();
		app = RuntimeEnvironment.getApplication();
		manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	@Test
	public void serviceReadsLastFixThenOneUpdate() {
		String gps = LocationManager.GPS_PROVIDER;
		manager.setProviderEnabled(gps, true);
		manager.setLastKnownLocation(gps, fix(gps, 10, 20));
		// startCommand(0, 1) passes flags 0 and start id 1. The service's currentLocation starts
		// from the last known GPS fix.
		LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1).get();
		assertEquals(10, service.currentLocation.getLatitude(), 0);
		manager.simulateLocation(fix(gps, 11, 21));
		AppStart.idleUntil(() -> true);
		// The first simulated update replaces that fix, so the longitude becomes 21.
		assertEquals(21, service.currentLocation.getLongitude(), 0);
		manager.simulateLocation(fix(gps, 12, 22));
		AppStart.idleUntil(() -> true);
		// The second update leaves the service at latitude 11. Meanwhile the manager's last known
		// fix has moved to 12, as a new GPSTracker reads.
		assertEquals(11, service.currentLocation.getLatitude(), 0);
		assertEquals(12, new GPSTracker(app).getLatitude(), 0);
		// Ended before any fix, the service leaves no listener behind.
		Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 2).destroy();
		assertTrue(manager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void gpsTrackerPrefersGpsThenNetwork() {
		String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;
		manager.setProviderEnabled(gps, true);
		manager.setProviderEnabled(network, true);
		manager.setLastKnownLocation(network, fix(network, 3, 4));
		// With both providers on, the network fix is used while GPS has no last fix. Once GPS has
		// one, GPS wins, and disabling GPS falls back to network.
		assertEquals(4, new GPSTracker(app).getLongitude(), 0);
		manager.setLastKnownLocation(gps, fix(gps, 1, 2));
		assertEquals(2, new GPSTracker(app).getLongitude(), 0);
		manager.setProviderEnabled(gps, false);
		assertEquals(3, new GPSTracker(app).getLatitude(), 0);
		manager.setProviderEnabled(network, false);
		// With both providers off, canGetLocation reports false.
		assertFalse(new GPSTracker(app).canGetLocation());
	}

	@Test
	public void errorStringForEachCode() {
		// The array index is the code, so codes 0 to 12 map to these strings, and both 0 and 12
		// give the unknown-error string.
		int[] messages = { R.string.connection_error_unknown, R.string.connection_error_missing,
				R.string.connection_error_outdated, R.string.connection_error_disabled,
				R.string.connection_error_sign_in_required, R.string.connection_error_invalid_account,
				R.string.connection_error_needs_resolution, R.string.connection_error_network,
				R.string.connection_error_internal, R.string.connection_error_invalid,
				R.string.connection_error_misconfigured, R.string.connection_error_license_check_failed,
				R.string.connection_error_unknown };
		for (int code = 0; code < messages.length; code++)
			assertEquals(app.getString(messages[code]), LocationServiceErrorMessages.getErrorString(app, code));
		// A negative code gets the unknown-error text, compared here as a literal.
		assertEquals("An unknown error occurred.", LocationServiceErrorMessages.getErrorString(app, -1));
	}
}
