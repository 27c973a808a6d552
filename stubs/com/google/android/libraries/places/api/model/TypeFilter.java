/*
 * Stand-in for the Places SDK (com.google.android.libraries.places), Google's server: only the
 * members the app calls. Autocomplete answers from Android's Geocoder.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
