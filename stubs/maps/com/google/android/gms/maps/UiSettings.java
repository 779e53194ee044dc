// Stand-in for Google Maps Android API's UiSettings (see MapFragment for why there is a stand-in).
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable onChange;
    boolean zoomControlsEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Shows or hides the + and - buttons in the map's lower right corner. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        onChange.run();
    }
}
