/*
 * Reads the network provider's last known fix through LocationManager. It gives 0 when the
 * coarse-location permission is not granted, the service is absent, or no fix is cached. Each
 * getter makes its own query, so latitude and longitude can come from different fixes.
 */
package com.sk.weichat.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position, sent with a login. 0 means no fix, which is also what it
 * gives without the location permission.
 */
public class LocationHelper {
    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public double getLatitude() {
        Location location = lastKnown();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastKnown();
        return location == null ? 0 : location.getLongitude();
    }

    private Location lastKnown() {
        // Checking first avoids the SecurityException that getLastKnownLocation throws without the
        // permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
