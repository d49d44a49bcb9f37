// Stand-in for Google Maps Android API's com.google.android.gms.maps.model.Marker (play-services-maps):
// a marker held by a GoogleMap stand-in; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker, which passes the list of markers it holds. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
