// Stand-in for Google Maps Android API's com.google.android.gms.maps.CameraUpdate (play-services-maps):
// the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
