package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps BitmapDescriptor. Nothing is drawn here, so it holds no image.
 */
public class BitmapDescriptor {
}
