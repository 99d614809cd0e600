package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps Marker: a pin with the position and title it was added with.
 */
public class Marker {
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
