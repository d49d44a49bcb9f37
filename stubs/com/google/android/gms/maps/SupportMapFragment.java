// Stand-in for Google Maps Android API's com.google.android.gms.maps.SupportMapFragment (play-services-maps):
// a support-library Fragment whose view is an empty frame and whose GoogleMap stand-in holds
// the camera position and the markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /**
     * The map, or null before the fragment's view exists.
     */
    public GoogleMap getMap() {
        return map;
    }
}
