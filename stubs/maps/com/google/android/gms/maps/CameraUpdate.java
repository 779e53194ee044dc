// Stand-in for Google Maps Android API's CameraUpdate (see MapFragment for why there is a stand-in): a new centre, and a new
// zoom unless it is NaN.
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
