/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs a
 * device service Robolectric lacks: only the members the app calls, answering from Android's
 * LocationManager (GPS, else network provider).
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
