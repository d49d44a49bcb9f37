// Stand-in for Google Maps Android API's com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps):
// the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image (null if the marker was given none); read by the GoogleMap stand-in. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
