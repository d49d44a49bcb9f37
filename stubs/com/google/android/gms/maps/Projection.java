// Stand-in for Google Maps Android API's com.google.android.gms.maps.Projection (play-services-maps):
// converts between coordinates and screen pixels with the Web Mercator projection
// (256 dp world at zoom 0) around the camera target at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    /**
     * Bearing and tilt play no part here, unlike the library's projection, so the mapping is
     * always north-up and flat.
     */
    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.worldSize = 256.0 * density * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) - worldX(target.longitude) + width / 2.0;
        double y = worldY(location.latitude) - worldY(target.latitude) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + worldX(target.longitude);
        double y = point.y - height / 2.0 + worldY(target.latitude);
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
