// Stand-in for Google Maps Android API's com.google.android.gms.maps.model.VisibleRegion (play-services-maps).
// Only the bounds the app reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
