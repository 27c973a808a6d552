/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs a
 * device service Robolectric lacks: only the members the app calls, answering from Android's
 * LocationManager (GPS, else network provider).
 */
package com.google.android.gms.location;

import java.util.Collection;

public final class LocationSettingsRequest {
    public static final class Builder {
        /**
         * Ignored, unlike the real builder.
         */
        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
