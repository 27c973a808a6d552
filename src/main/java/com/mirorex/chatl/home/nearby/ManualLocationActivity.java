/*
 * Lets the user set their location by choosing a city instead of using the device's position. Text
 * typed in the city field drives an autocomplete search, and updateSearchState switches between
 * the spinner and the result list. Tapping a place keeps its name and geocodes it; this runs on a
 * background thread, with the result handed back to the UI thread. The first point found is saved
 * on the user with the name and the manual preference, and the screen closes on success. A
 * separate button saves the device-location preference instead.
 */
package com.mirorex.chatl.home.nearby;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mirorex.chatl.R;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.chat.model.AppUser;
import app.chat.nearby.CitySearchWatcher;
import app.chat.nearby.LocationSaveCallback;
import app.chat.nearby.ManualLocationSaveCallback;
import app.chat.util.AppUtils;
import app.main.chat.model.items.PlaceItem;
import app.photos.PlacesAdapter;

/**
 * Lets the user name a city instead of using the device's location: typing searches cities, a
 * tap finds the city's point, saves it with the name, and returns.
 */
public class ManualLocationActivity extends AppCompatActivity {
    /**
     * Told how the save of the chosen city's point ended.
     */
    public interface LocationErrorHandler {
        void onLocationSaved(ParseException e);
    }

    public AppUser currentUser;
    public PlacesClient placesClient;
    public Geocoder geocoder;
    public View hintView;
    public ProgressBar searchProgress;
    public RecyclerView placesList;
    public final List<PlaceItem> places = new ArrayList<>();
    public PlacesAdapter placesAdapter;
    /**
     * Kept between the tap and the geocoder's answer, since onLocated needs the name after the
     * search ends.
     */
    public String selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_location);
        currentUser = AppUser.getCurrentUser();
        placesClient = Places.createClient(this);
        geocoder = new Geocoder(this);
        hintView = findViewById(R.id.manualLocation_hint);
        searchProgress = findViewById(R.id.manualLocation_progress);
        placesList = findViewById(R.id.manualLocation_places);
        placesAdapter = new PlacesAdapter(this, places);
        placesList.setLayoutManager(new LinearLayoutManager(this));
        placesList.setAdapter(placesAdapter);
        ((EditText) findViewById(R.id.manualLocation_city)).addTextChangedListener(new CitySearchWatcher(this));
        findViewById(R.id.manualLocation_useDevice).setOnClickListener(v -> {
            // Switches the user back to the device's location and saves only that preference.
            currentUser.setPrefLocationType(true);
            currentUser.saveInBackground(new ManualLocationSaveCallback(this));
        });
        // Starts with both the spinner and the list hidden.
        updateSearchState(false, false);
    }

    /**
     * While searching the spinner shows; once done, the places found.
     */
    public void updateSearchState(boolean searching, boolean done) {
        // (false, false) hides both, (true, false) shows the spinner, and (true, true) shows the
        // list.
        searchProgress.setVisibility(searching && !done ? View.VISIBLE : View.GONE);
        placesList.setVisibility(done ? View.VISIBLE : View.GONE);
    }

    public void onPredictionsLoaded(ArrayList<PlaceItem> list, FindAutocompletePredictionsResponse response) {
        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            // getFullText(null) returns plain text with no styling.
            list.add(new PlaceItem(prediction.getFullText(null).toString(), prediction.getPlaceId()));
        }
        places.clear();
        places.addAll(list);
        placesAdapter.notifyDataSetChanged();
        // The results replace the old ones all at once, then the list is shown.
        updateSearchState(true, true);
    }

    public void onPredictionsFailed(Exception e) {
        updateSearchState(false, false);
        // Falls back to the generic error text when the exception has no message.
        AppUtils.showMessage(this, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : getString(R.string.error_ocurred), true);
    }

    /**
     * The city's name is saved with its point, once the point is found.
     */
    public void onPlaceSelected(String placeId, String address) {
        selectedAddress = address;
        locate(address);
    }

    /**
     * After "use my location", back to the list.
     */
    public void onLocationSaved(ParseException e) {
        if (e != null) {
            AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
        } else {
            finish();
        }
    }

    private void locate(String address) {
        // From Android 13 on, the geocoder answers through a listener. Its answer is moved to the
        // UI thread, and an error counts as "nothing found".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> onLocated(addresses));
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(() -> onLocated(new ArrayList<>()));
                }
            });
        } else {
            // On older versions the lookup blocks, so it runs on its own thread. An IOException
            // counts as "nothing found".
            new Thread(() -> {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocationName(address, 1);
                } catch (IOException e) {
                    addresses = new ArrayList<>();
                }
                List<Address> found = addresses;
                // The result is posted to the main looper, so onLocated always runs on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(() -> onLocated(found));
            }).start();
        }
    }

    private void onLocated(List<Address> addresses) {
        // With no point found, nothing is saved and the screen stays open.
        if (addresses.isEmpty()) {
            AppUtils.showMessage(this, getString(R.string.loca_n_found), true);
            return;
        }
        currentUser.setLocation(selectedAddress);
        currentUser.setPrefLocationType(false);
        // Only the first address is used, since at most one was asked for.
        currentUser.setGeopoint(new ParseGeoPoint(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
        currentUser.setHasGeopoint(true);
        currentUser.saveInBackground(new LocationSaveCallback(e -> {
            if (e == null) {
                finish();
            } else {
                AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
            }
        }));
    }
}
