/*
 * Static helpers that check location permissions, pick the freshest cached fix and measure
 * distances. getCurrentLocation only reads last-known fixes and never requests a new one.
 */
package com.valvobex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.valvobex.api.ValvobexLocation;

/**
 * Device location helpers.
 */
public class ValvobexLocationUtils {

    /**
     * This is the mean Earth radius, so calculateDistance returns kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * True if the app holds the fine or the coarse location permission.
     */
    public static boolean hasLocationPermissions(Context context) {
        // Either the fine or the coarse permission is enough for this check to pass.
        return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The most recent last-known location of the enabled providers, or null if there is none
     * (or the location permissions are not granted).
     */
    public static ValvobexLocation getCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are scanned, and the newest fix by time wins; on equal times
            // the first provider found is kept.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission gives the same null result as having no fix at all.
            ValvobexLogger.e("No permission to read the location", e);
            return null;
        }
        if (best == null) {
            return null;
        }
        // Only latitude and longitude are copied, so accuracy, time and provider are dropped.
        ValvobexLocation result = new ValvobexLocation();
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        return result;
    }

    /**
     * Great-circle distance between two points, in kilometres.
     */
    public static double calculateDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude - from.longitude);
        // This is the haversine term, the squared half-chord between the points. For two points 1°
        // of latitude apart on one meridian, a is about 7.6e-5, c is about 0.01745 rad, and the
        // result is about 111.2 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }
}
