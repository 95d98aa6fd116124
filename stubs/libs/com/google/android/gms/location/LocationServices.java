// Stand-in for Play services' com.google.android.gms.location.LocationServices: makes the
// LocationManager-backed FusedLocationProviderClient and SettingsClient stand-ins.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
