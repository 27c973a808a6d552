/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs a
 * device service Robolectric lacks: only the members the app calls, answering from Android's
 * LocationManager (GPS, else network provider).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
