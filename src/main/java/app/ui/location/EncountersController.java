/*
 * Shows nearby users as swipe cards and turns a right swipe into a stored like. onResume refetches
 * the current user. onProfileLoaded loads cards when a geopoint exists, or else asks for both
 * location permissions. onLocationPermissionGranted reads the last known location and saves it on
 * the profile, and onProfileSaved loads the cards once that save succeeds. Each swipe removes the
 * front user; a like that finds a like back creates a MATCHED connection, sends a push and opens
 * the match screen.
 */
package app.ui.location;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mirorex.chatl.R;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.encounters.MutualAttractionActivity;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.adapter.EncountersAdapter;
import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.model.Like;
import app.chat.util.AppUtils;
import app.permissions.core.PermissionManager;
import app.swipe.CardStackLayoutManager;
import app.swipe.CardStackView;
import app.swipe.SlideDirection;
import view.support.TimeFormatter;

/**
 * The encounters tab: one card at a time of the users around, by the same preferences as the
 * nearby grid. A swipe right (or the like button) likes the user; when they liked back, both
 * match. Without a location it asks for the device's first.
 */
public class EncountersController extends Fragment implements CardStackView.SwipeListener {
    /**
     * Caps each query. A reload replaces the whole list, so at most this many cards are held at
     * once.
     */
    public static final int MAX_CARDS = 50;

    /**
     * Told how saving the user's choice of device location ended.
     */
    public interface LocationSaveListener {
        void onLocationSaved(ParseException e);
    }

    /**
     * Refreshed on every onResume; every query, save and like below reads it.
     */
    public AppUser currentUser;
    /**
     * Index 0 is the top card, matching the position that CardStackView swipes and the layout
     * manager draws on top.
     */
    public final List<AppUser> encounters = new ArrayList<>();
    public EncountersAdapter adapter;
    public CardStackView cardStack;
    public CardStackLayoutManager cardLayoutManager;
    public View permissionLayout;
    public ImageView locationIcon;
    public TextView permissionTitle;
    public TextView permissionMessage;
    public FusedLocationProviderClient locationClient;
    /**
     * isAdded guards getString, which throws on a detached fragment, because the save can finish
     * after the user leaves the screen.
     */
    public final LocationSaveListener locationSaveListener = e -> {
        if (e != null && isAdded()) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_ocurred), true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_encounters, container, false);
        cardStack = view.findViewById(R.id.card_stack);
        permissionLayout = view.findViewById(R.id.encounters_permission);
        locationIcon = view.findViewById(R.id.location_icon);
        permissionTitle = view.findViewById(R.id.permission_title);
        permissionMessage = view.findViewById(R.id.permission_message);
        cardLayoutManager = new CardStackLayoutManager();
        cardStack.setLayoutManager(cardLayoutManager);
        adapter = new EncountersAdapter(encounters, this);
        cardStack.setAdapter(adapter);
        cardStack.swipeListener = this;
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        ((HomeActivity) getActivity()).setupToolbar(getString(R.string.encounters_title), 0, "ENCOUNTERS");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attached on each resume so permission requests use the current activity.
        PermissionManager.instance.attach(getActivity());
        currentUser = AppUser.getCurrentUser();
        currentUser.fetchInBackground(new LocationLoadCallback(this));
    }

    /**
     * With a known location the cards load; without one the device's is asked for.
     */
    public void onProfileLoaded() {
        // The fetch is asynchronous and may finish after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (currentUser.getGeopoint() != null) {
            loadEncounters();
        } else {
            // Both permissions go in one request, and PermissionManager reports a grant only if
            // every result is granted. A second resume while the dialog is open joins the pending
            // request with the same array instead of opening another.
            PermissionManager.instance.request(new LocationPermissionHandler(this),
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public void onLocationPermissionGranted() {
        // The panel is hidden and the stack shown before the location is known; a null location
        // shows the panel again below.
        setLocationEnabled(true);
        // getLastLocation can succeed with a null location when the device has no recent fix; the
        // listener is tied to the activity's lifecycle.
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
            if (location != null) {
                currentUser.setGeopoint(new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
                currentUser.setHasGeopoint(true);
                currentUser.saveInBackground(new ProfileSaveCallback(this));
            } else {
                // The cards are not loaded in this case, and the panel explains why.
                permissionTitle.setText(R.string.loca_n_found);
                permissionMessage.setText(R.string.trying_update);
                permissionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only a successful profile save leads to loading; a failure shows a message if still
     * attached.
     */
    public void onProfileSaved(ParseException e) {
        if (e == null) {
            loadEncounters();
        } else if (isAdded()) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_ocurred), true);
        }
    }

    /**
     * Shows the cards or the location panel; a grant turns the user's device location on, a denial
     * leaves the choice (Nearby's too) as it was.
     */
    public void setLocationEnabled(boolean enabled) {
        permissionLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        cardStack.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Saves only when switching on a preference that is off, so repeated grants do not save
        // again; enabled is always true inside this branch.
        if (enabled && !currentUser.isPrefLocationType()) {
            currentUser.setPrefLocationType(enabled);
            currentUser.saveInBackground(new PrivacySaveCallback(locationSaveListener));
        }
    }

    public void loadEncounters() {
        permissionLayout.setVisibility(View.GONE);
        cardStack.setVisibility(View.VISIBLE);
        // Limits are inclusive: with prefMinAge 25 and prefMaxAge 35, ages 25 to 35 match. The
        // radius is getDistanceFilter in kilometres around the user's geopoint.
        ParseQuery<AppUser> query = AppUser.getUserQuery();
        query.whereNotEqualTo("objectId", currentUser.getObjectId());
        query.whereEqualTo("hasGeopoint", true);
        query.whereExists("photos");
        query.whereExists("birthday");
        query.whereGreaterThanOrEqualTo("age", currentUser.getPrefMinAge());
        query.whereLessThanOrEqualTo("age", currentUser.getPrefMaxAge());
        query.whereNotEqualTo("privacyAlmostInvisible", true);
        // Leaves out users whose blockedUsers array holds the current user.
        query.whereNotContainedIn("blockedUsers", Collections.singletonList(currentUser));
        query.whereNotEqualTo("activationStatus", true);
        query.whereWithinKilometers("geopoint", currentUser.getGeopoint(), currentUser.getDistanceFilter());
        // The value both means no gender filter; any other value must match exactly.
        if (!currentUser.getPrefGender().equals("both")) {
            query.whereEqualTo("gender", currentUser.getPrefGender());
        }
        query.setLimit(MAX_CARDS);
        // A success replaces the whole list, so cards swiped before the reload are not kept
        // separately.
        query.findInBackground((users, e) -> {
            if (e == null) {
                encounters.clear();
                encounters.addAll(users);
                adapter.notifyDataSetChanged();
            } else if (isAdded()) {
                AppUtils.showMessage(getActivity(), getString(R.string.error_ocurred), true);
            }
        });
    }

    @Override
    public void onCardSwiped(SlideDirection direction) {
        // The swiped card is always at position 0. A left swipe only drops it; a right swipe also
        // likes that user.
        AppUser user = encounters.remove(0);
        adapter.notifyItemRemoved(0);
        if (direction == SlideDirection.Right) {
            like(user);
        }
    }

    /**
     * Stores the like, which the user finds among those who liked them; a like of theirs makes a
     * match.
     */
    public void like(AppUser user) {
        Like like = new Like();
        like.put("from_user", currentUser);
        like.put("to_user", user);
        like.put("seen", false);
        // If the like fails to save, no push is sent and no match check runs.
        like.saveInBackground(e -> {
            if (e != null) {
                return;
            }
            TimeFormatter.sendPush(currentUser, user, "LIKED_YOU", null);
            Like.checkLikedBy(user, new Like.UserLikeCallback() {
                @Override
                public void onResult(AppUser liker, Like theirLike) {
                    // A non-null like from that user means both sides have liked, so it counts as
                    // a match.
                    if (theirLike != null) {
                        onMatch(liker);
                    }
                }

                @Override
                public void onError(AppUser liker, ParseException error) {
                }
            });
        });
    }

    /**
     * Both liked each other: the match shows in both users' connections and its screen opens.
     */
    public void onMatch(AppUser user) {
        // Saved without a callback; the push and the match screen follow whatever the save's
        // outcome.
        Connection match = new Connection();
        match.setFromUser(currentUser);
        match.setToUser(user);
        match.setType("MESSAGE");
        match.setMessageType("MATCHED");
        match.setRead(false);
        match.saveInBackground();
        TimeFormatter.sendPush(currentUser, user, "MATCHES", null);
        // Reached from asynchronous callbacks, so startActivity runs only while the fragment is
        // attached.
        if (isAdded()) {
            startActivity(new Intent(getActivity(), MutualAttractionActivity.class).putExtra("user_object", user));
        }
    }
}
