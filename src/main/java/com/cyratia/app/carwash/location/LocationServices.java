package com.cyratia.app.carwash.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the device location. Started by the action
 * "com.cyratia.app.carwash.location.LOCATION_SERVICE": it reports the last known location first
 * and then asks for updates from the enabled providers (GPS, network) until it is stopped.
 * <p>
 * The fix and the listener are static, so a screen can make its own instance with
 * new LocationServices(), set the listener on it and read the latitude and longitude that the
 * running service stored.
 */
public class LocationServices extends Service {

    public static final String TAG = "LocationServices";

    /**
     * Updates at most every 5 seconds or 10 metres.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private static LocationListener listener = null;
    private static double latitude = 0;
    private static double longitude = 0;

    private LocationManager locationManager = null;

    private final android.location.LocationListener updatesListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (listener != null) {
                listener.OnProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) {
                listener.OnProviderDisabled(provider);
            }
        }
    };

    /**
     * The listener that gets every fix and provider change, shared by all instances.
     */
    public void setListener(LocationListener locationListener) {
        listener = locationListener;
    }

    /**
     * Latitude of the last fix, 0 before the first one.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the last fix, 0 before the first one.
     */
    public double getLongitude() {
        return longitude;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With no enabled provider the listener gets OnProviderDisabled. Without the location
     * permission it gets OnLocationFailure.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = new ArrayList<>();
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        if (providers.isEmpty()) {
            Log.d(TAG, "No location provider enabled");
            if (listener != null) {
                listener.OnProviderDisabled(LocationManager.GPS_PROVIDER);
            }
            return START_NOT_STICKY;
        }

        try {
            // the newest last known location of the enabled providers
            Location lastKnown = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            if (lastKnown != null) {
                onFix(lastKnown);
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, updatesListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.d(TAG, "Location permission : " + e.getMessage());
            if (listener != null) {
                listener.OnLocationFailure(e.getMessage());
            }
        }
        return START_NOT_STICKY;
    }

    private void onFix(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Log.d(TAG, "Location : " + latitude + ", " + longitude);
        if (listener != null) {
            listener.OnLocationFetch(location);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(updatesListener);
        }
        super.onDestroy();
    }
}
