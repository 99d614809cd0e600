/*
 * Obtains one location fix for the device. onCreate records which of the GPS and network providers
 * are enabled and seeds currentLocation with the last known fix, preferring GPS. onStart requests
 * updates from that same preferred provider with zero minimum time and distance. The listener
 * stores the first fix and removes itself. onBind returns null, so clients cannot bind to the
 * service.
 */
package com.brivovan.fiindme.activity;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationUpdateService extends Service {

    private LocationManager _locationManager;
    boolean _gpsEnabled;
    boolean _networkEnabled;
    Location currentLocation;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        _locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The provider flags are read only once, when the service is created, so a provider
        // enabled later is not used until the service is recreated.
        _gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        _networkEnabled = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (_gpsEnabled) {
            currentLocation = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (_networkEnabled) {
            currentLocation = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        }

    }

    /**
     * If neither provider was enabled, no updates are requested and currentLocation stays null.
     */
    public void onStart(Intent intent, int startId) {
        if (_gpsEnabled) {
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else if (_networkEnabled) {

            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes the listener when no fix arrived before the service ended.
        _locationManager.removeUpdates(locationListener);
    }

    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            Log.e("onLocationChanged", " " + currentLocation);
            // Removing the listener after the first fix makes the request one-shot.
            _locationManager.removeUpdates(locationListener);

        }
    };
}
