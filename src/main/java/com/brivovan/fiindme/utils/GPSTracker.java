package com.brivovan.fiindme.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location once, when created: from the GPS provider when it is enabled and
 * has a fix, else from the network provider. canGetLocation() tells whether a location was found.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
