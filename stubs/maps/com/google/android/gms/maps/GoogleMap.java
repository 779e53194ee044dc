// Stand-in for Google Maps Android API's GoogleMap (see MapFragment for why there is a stand-in):
// the camera (centre and zoom) and the markers, drawn by MapFragment's view; a draggable marker
// follows the finger and tells the drag listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    OnMarkerDragListener dragListener;
    private final Runnable redraw;
    private final UiSettings uiSettings;

    GoogleMap(Runnable redraw) {
        this.redraw = redraw;
        this.uiSettings = new UiSettings(redraw);
    }

    /** This renderer draws one plain map type; there is no other to switch to. */
    public void setMapType(int type) {
    }

    /** This renderer has no traffic layer. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** This renderer has no indoor maps. */
    public void setIndoorEnabled(boolean enabled) {
    }

    /** This renderer has no 3D buildings. */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
        redraw.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(2, Math.min(21, update.zoom));
        redraw.run();
    }

    /** Moves at once; this renderer does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }
}
