// Stand-in for Google Maps Android API's com.google.android.gms.maps.GoogleMap (play-services-maps).
// Holds the camera position and the markers of a SupportMapFragment stand-in; draws no tiles.
// animateCamera moves the camera at once and reports the change on the main thread, as at the end
// of an animation (the first layout reports the initial camera too); a tap on the map view over
// a marker's icon calls the marker click listener.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Touch size of a marker without an icon, in dp. */
    private static final int DEFAULT_MARKER_DP = 24;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
        // like the real map, report the camera once the map is first laid out
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                notifyCameraChange(null);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Marker marker = markerAt((int) event.getX(), (int) event.getY());
                if (marker != null && markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition.target, cameraPosition.zoom,
                view.getResources().getDisplayMetrics().density, view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        notifyCameraChange(callback);
    }

    private void notifyCameraChange(final CancelableCallback callback) {
        final CameraPosition position = cameraPosition;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    // the topmost marker whose icon (anchored at its bottom centre) covers the point
    private Marker markerAt(int x, int y) {
        Projection projection = getProjection();
        int defaultSize = Math.round(DEFAULT_MARKER_DP * view.getResources().getDisplayMetrics().density);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point anchor = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = icon == null ? defaultSize : icon.getWidth();
            int h = icon == null ? defaultSize : icon.getHeight();
            if (x >= anchor.x - w / 2 && x <= anchor.x + w / 2 && y >= anchor.y - h && y <= anchor.y) {
                return marker;
            }
        }
        return null;
    }
}
