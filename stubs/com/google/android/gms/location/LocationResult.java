/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs a
 * device service Robolectric lacks: only the members the app calls, answering from Android's
 * LocationManager (GPS, else network provider).
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
