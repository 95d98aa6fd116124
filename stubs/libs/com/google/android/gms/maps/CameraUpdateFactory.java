// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory: makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** A move to the given target and zoom. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) throw new NullPointerException("CameraPosition must not be null");
        return new CameraUpdate(position);
    }
}
