package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Maps GoogleMap. It draws nothing but keeps its markers, camera and settings.
 *
 * Hooks for tests and runs: getMarkers() lists the markers in the order added; getCameraTarget()
 * and getCameraZoom() give the last camera move; isMyLocationEnabled(); performInfoWindowClick(m)
 * clicks marker m's info window, as a user tapping it would.
 */
public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera;
	private boolean mMyLocationEnabled;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public void animateCamera(CameraUpdate update) {
		mCamera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** Null until the camera is first moved. */
	public LatLng getCameraTarget() {
		return mCamera == null ? null : mCamera.target;
	}

	public float getCameraZoom() {
		return mCamera == null ? 0 : mCamera.zoom;
	}

	public void performInfoWindowClick(Marker marker) {
		if (mInfoWindowClickListener != null)
			mInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
