package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps MarkerOptions. Nothing is drawn here, so the icon is not kept.
 */
public class MarkerOptions {
	LatLng mPosition;
	String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
