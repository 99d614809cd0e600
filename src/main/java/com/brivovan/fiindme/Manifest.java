/*
 * Permission name strings for GCM cloud-to-device messages and map receipt, held as plain
 * constants.
 */
package com.brivovan.fiindme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brivovan.fiindme.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.brivovan.fiindme.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
