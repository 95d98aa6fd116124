// Stand-in for Play services' com.google.android.gms.location.LocationResult: the fixes handed to
// a LocationCallback (one android.location.Location per LocationManager report).
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
