// Stand-in for Google Maps Android API's com.google.android.gms.maps.model.CameraPosition (play-services-maps).
// Only the target and zoom the app reads.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * A null target is kept here. The library's CameraPosition rejects it with
     * NullPointerException.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
