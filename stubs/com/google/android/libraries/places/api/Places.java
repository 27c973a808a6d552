/*
 * Stand-in for the Places SDK (com.google.android.libraries.places), Google's server: only the
 * members the app calls. Autocomplete answers from Android's Geocoder.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private Places() {
    }

    /**
     * Skips Places' initialize check.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
