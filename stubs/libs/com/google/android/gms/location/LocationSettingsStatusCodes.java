// Stand-in for Play services' com.google.android.gms.location.LocationSettingsStatusCodes: the
// status codes of a failed SettingsClient.checkLocationSettings (RESOLUTION_REQUIRED comes from
// the real CommonStatusCodes of play-services-basement).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    /** No location provider exists on the device, so no settings change can help. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
