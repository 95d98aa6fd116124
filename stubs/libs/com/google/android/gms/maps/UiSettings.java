// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the map's UI switches; the
// plain map view draws no controls, so the values are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
