// Stand-in for Google Maps Android API's OnMapReadyCallback (see MapFragment for why there is a stand-in).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
