/*
 * Stand-in for the Places SDK (com.google.android.libraries.places), Google's server: only the
 * members the app calls. Autocomplete answers from Android's Geocoder.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The places the Geocoder finds for the query; each address line is a prediction's text and id.
 */
public class PlacesClient {
    private static final int MAX_RESULTS = 5;

    /**
     * Answers the searches; a run sets what it knows.
     */
    public final Geocoder geocoder;

    public PlacesClient(Context context) {
        geocoder = new Geocoder(context);
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> result = new TaskCompletionSource<>();
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(request.query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(response(addresses));
                }

                @Override
                public void onError(String message) {
                    result.setException(new IOException(message));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    result.setResult(response(geocoder.getFromLocationName(request.query, MAX_RESULTS)));
                } catch (IOException e) {
                    result.setException(e);
                }
            }).start();
        }
        return result.getTask();
    }

    private static FindAutocompletePredictionsResponse response(List<Address> addresses) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Address address : addresses) {
            // With no address lines the locality stands in, which may be null; that one string
            // serves as text and id alike, whereas the Places SDK gives each prediction a place id
            // from its server, distinct from the text.
            String text = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
            predictions.add(new AutocompletePrediction(text, text));
        }
        return new FindAutocompletePredictionsResponse(predictions);
    }
}
