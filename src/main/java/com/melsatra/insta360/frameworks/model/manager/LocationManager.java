/*
 * Tracks the phone's position for callers that read getCurrentLocation. registerLocation seeds the
 * stored fix from each enabled provider's last known location. It then asks the system for updates
 * delivered on the main looper, and the listener overwrites the stored fix with each one.
 * unregisterLocation removes that listener. The registered flag makes repeated register or
 * unregister calls do nothing until the opposite call is made.
 */
package com.melsatra.insta360.frameworks.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;

/**
 * The phone's current position for screens that tag what they make with it. Between
 * registerLocation and unregisterLocation it follows the GPS and network providers; the latest
 * fix (or the last known one) is kept.
 */
public class LocationManager {

    private static final Logger sLogger = Logger.getLogger(LocationManager.class);

    /**
     * Asks for updates no more often than every 1000 ms, a hint to the system. A minimum distance
     * of 0 m means any movement qualifies.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private static LocationManager sInstance;

    /**
     * Keeps the last value written, whether it came from seeding in registerLocation or from the
     * listener. It is never cleared, so it survives unregisterLocation.
     */
    private Location mCurrentLocation;
    /**
     * Becomes true only after at least one provider's request succeeds. If both providers are off
     * or both fail, it stays false, and a later registerLocation tries again.
     */
    private boolean mIsRegistered;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each delivered fix replaces the stored one with no time or accuracy check, so a
            // coarse network fix can overwrite a recent GPS one.
            mCurrentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    private android.location.LocationManager getSystemLocationManager() {
        return (android.location.LocationManager) FrameworksApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        Context context = FrameworksApplication.getInstance();
        // Either fine or coarse permission is enough to register.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts following the enabled providers; does nothing without a location permission or when
     * already registered.
     */
    @SuppressWarnings("MissingPermission")
    public void registerLocation() {
        if (mIsRegistered || !hasPermission()) {
            return;
        }
        android.location.LocationManager locationManager = getSystemLocationManager();
        if (locationManager == null) {
            return;
        }
        // Tries GPS first, then network, each in its own try block, so one provider failing does
        // not stop the other.
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    // Keeps whichever last known fix is newest. If GPS reports time 1000 and
                    // network reports 2000, the network fix wins; a null last location changes
                    // nothing.
                    if (lastKnown != null && (mCurrentLocation == null || lastKnown.getTime() > mCurrentLocation.getTime())) {
                        mCurrentLocation = lastKnown;
                    }
                    // Passes the main looper, so listener callbacks run on the main thread
                    // whatever thread called registerLocation.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, mLocationListener, Looper.getMainLooper());
                    mIsRegistered = true;
                }
            } catch (IllegalArgumentException | SecurityException e) {
                sLogger.e("request location updates fail: " + provider + ", " + e);
            }
        }
    }

    public void unregisterLocation() {
        if (!mIsRegistered) {
            return;
        }
        android.location.LocationManager locationManager = getSystemLocationManager();
        if (locationManager != null) {
            // A single removeUpdates with the shared listener stops updates from both providers.
            locationManager.removeUpdates(mLocationListener);
        }
        mIsRegistered = false;
    }

    /**
     * The latest fix, or null when none was had yet.
     */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }
}
