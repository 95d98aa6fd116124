// Stand-in for Play services' com.google.android.gms.location.LocationSettingsResponse: the result
// of a successful SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
