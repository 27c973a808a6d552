/*
 * Shows users near the viewer in a three-column grid fed by a paged Parse query built from the
 * viewer's saved preferences (age, gender, radius, status order), plus a horizontal strip of
 * spotlighted users loaded in onResume. Refreshing or resuming calls updateLocation: with a stored
 * geopoint the grid reloads and the last device location is saved and triggers another reload;
 * without one a message is shown and permissions are requested. Null or failed fixes lead to a
 * location-settings check, whose success starts continuous updates that keep saving the geopoint.
 * The filter dialog edits preferences in memory, and confirming saves them and swaps in a fresh
 * fragment.
 */
package app.chat.nearby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.nearby.ManualLocationActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;
import com.mirorex.chatl.modules.rangeBarView.RangeSeekBar;
import com.mirorex.chatl.modules.topsheet.TopSheetBehavior;
import com.mirorex.chatl.utils.StaggeredGridLayoutManagerWrapper;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import app.chat.adapter.PagedQueryAdapter;
import app.chat.adapter.NearbySpotlightAdapter;
import app.chat.util.AppUtils;
import app.chat.model.AppUser;
import app.permissions.core.PermissionManager;
import app.sheet.dialog.TopSheetDialog;
import app.sheet.rangebar.RangeChangeListener;
import app.widget.PreferenceStore;
import app.widget.QueryAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most fields are assigned in onCreateView, and showResults, showLoadingState, updateLocation and
 * stopLocationUpdates dereference them, so none of those may run before onCreateView has returned.
 */
public class NearbyUsersFragment extends Fragment {
    //= Layout
    public LinearLayout emptyView;
    /**
     * Outer panel that holds both the spinner (loadingLayout) and the message (emptyView with
     * imageView, titleView and briefView); showResults(true) hides it, while showResults(false)
     * leaves it as it is, so the failure paths set it visible themselves.
     */
    public LinearLayout emptyLayout;
    public LinearLayout loadingLayout;
    /**
     * First-time hint shown when results first arrive; the explanation button hides it and stores
     * IS_NEARBY_NEW as false so the load listener does not show it again.
     */
    public LinearLayout explanationLayout;
    public TextView briefView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView titleView;
    public ImageView imageView;
    //= Adapter
    public NearbySpotlightAdapter userAdapter;
    /**
     * userAdapter feeds the horizontal spotlight strip from nearbyUsers, and queryAdapter feeds
     * the vertical grid from the query lambda given in onCreateView.
     */
    public PagedQueryAdapter queryAdapter ;
    //= List 
    public ArrayList<AppUser> nearbyUsers;
    //= Views
    public RecyclerView recyclerView;
    //= User
    public AppUser currentUser ;
    //= Filter Properties
    public PreferenceStore preferences;
    /**
     * Holds the dialog most recently opened by showFilterDialog; the dialog's own listeners and
     * applyFilterAndReload read this field to cancel it.
     */
    public TopSheetDialog filterDialog;
    //= Geopoint Location Object
    public LocationRequest locationRequest ;
    public FusedLocationProviderClient locationClient;
    /**
     * The same callback object is passed to requestLocationUpdates and to removeLocationUpdates,
     * so stopLocationUpdates can cancel updates started in onResume or onLocationSettingsSuccess.
     */
    public LocationCallback locationCallback;


    //= ================================= 
    //=             LIFECYCLE
    //= =================================

    //=  1. Constructor
    public NearbyUsersFragment(){
        //= Empty Constructor needs to be public
    }

    //=  2. onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before any view exists; onResume clears and refills this same
        // instance and then calls notifyDataSetChanged on userAdapter, which received it here.
        nearbyUsers = new ArrayList<>();
        userAdapter = new NearbySpotlightAdapter(getActivity(), nearbyUsers);
    }

    //=  3. onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_users_near, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvChat);
        
        emptyView = (LinearLayout)view.findViewById(R.id.empty_view);
        emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
        loadingLayout = (LinearLayout)view.findViewById(R.id.loading);
        
        imageView = (ImageView)view.findViewById(R.id.image);
        titleView = (TextView)view.findViewById(R.id.title);
        briefView = (TextView)view.findViewById(R.id.brief) ;
        explanationLayout = (LinearLayout)view.findViewById(R.id.nearby_explanation) ;
        
        Button explanationButton = (AppCompatButton)view.findViewById(R.id.peopleNearby_explanationButton) ;
    
        // Local only: the spotlight strip is configured further down and is not needed after this
        // method.
        RecyclerView recyclerView_horizontal = (RecyclerView)view.findViewById(R.id.spotlight_rv);
    
        // fetchInBackground returns at once, so the preference values read by the query lambda and
        // by onResume may be the ones held before the fetch completes.
        currentUser = AppUser.getCurrentUserAndRefresh();
        currentUser.fetchInBackground() ;
        preferences = new PreferenceStore(getContext());

        // Hidden until onLoadFinished decides whether this is the first non-empty load.
        explanationLayout.setVisibility(View.GONE);

        PermissionManager.instance.attach(getActivity());
        
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        if(getActivity() != null) {
            ((HomeActivity) getActivity()).setupToolbar(AppUtils.getToolbarTitle(currentUser), R.drawable.ic_navigation_bar_filter, "NEAR_BY");
        }

        // Needed for this fragment to receive onOptionsItemSelected calls.
        setHasOptionsMenu(true);
        swipeRefresh.setRefreshing(false);
        // Starts with the spinner visible and the grid, message and hint hidden until the first
        // load reports back.
        showLoadingState();
        
        //= Adapter
        queryAdapter = new PagedQueryAdapter(() -> {
            //= AppUser Query
            List<AppUser> blockedUsersIDs = new ArrayList<>();
        
            // The list holds the viewer, so the whereNotContainedIn on blockedUsers below excludes
            // users whose blockedUsers array includes the current user.
            blockedUsersIDs.add(currentUser);
            // Each call of this lambda builds a new query from the values currentUser holds at
            // that moment, so preference changes apply to the next query it builds.
            ParseQuery<AppUser> query = AppUser.getUserQuery();
            // Keeps the viewer out of their own results.
            query.whereNotEqualTo("objectId", currentUser.getObjectId());

            //= User Must have Location Enabled
            query.whereEqualTo("hasGeopoint", true);
            // These whereExists checks drop profiles missing photos, birthday, name or gender, so
            // incomplete profiles never reach the grid.
            query.whereExists("photos");
            query.whereExists("birthday");
            query.whereExists("name");
            query.whereExists("gender");

            //= User Preferences
            query.whereGreaterThanOrEqualTo("age", currentUser.getPrefMinAge());
            // Both bounds are inclusive: with min 18 and max 30, users aged 18 and 30 are both
            // kept.
            query.whereLessThanOrEqualTo("age", currentUser.getPrefMaxAge());
        
            // whereNotEqualTo(true) also keeps users whose field is false or absent, so only users
            // with the flag set to true are hidden; the activationStatus check below works the
            // same way.
            query.whereNotEqualTo("privacyAlmostInvisible", true);
            query.whereNotContainedIn("blockedUsers", blockedUsersIDs);
            query.whereNotEqualTo("activationStatus", true);

            //= Filter preferences
            query.whereWithinKilometers( "geopoint", currentUser.getGeopoint(), currentUser.getDistanceFilter() );

            // The value "both" leaves gender unconstrained; any other value is matched exactly
            // against the gender field, as written by onGenderChecked.
            if(!currentUser.getPrefGender().equals("both")){
                query.whereEqualTo("gender", currentUser.getPrefGender());
            }
        
            // "all" lists the oldest accounts first, "new" the newest first, and "online" adds an
            // updatedAt cutoff from AppUtils.getOnlineThreshold and sorts by updatedAt ascending.
            String prefStatus = currentUser.getPrefStatus();
            //= Sort List
            switch(prefStatus){
                case "all":
                    query.orderByAscending("createdAt");
                    break;
                case "online":
                    query.orderByAscending("updatedAt");
                    query.whereGreaterThanOrEqualTo("updatedAt", AppUtils.getOnlineThreshold());
                    break ;
                case "new":
                    query.orderByDescending("createdAt");
                    break;
                // Any status other than the three strings written by onStatusFilterChecked falls
                // back to ordering by moveToTop ascending.
                default:
                    query.orderByAscending("moveToTop");
            }          
            // Caps each query built here at 100 results.
            query.setLimit(100);
        
            return query;
        }, true , getActivity());
        //= Add AppUser objects from Parse check
        QueryAdapter.LoadListener<AppUser> loadListener = new QueryAdapter.LoadListener<AppUser>() {
            @Override
            public void onLoadFinished(List<AppUser> users, ParseException error) {
                // A non-null list means the query succeeded, even when it is empty; a null list
                // means it failed, and error holds the cause.
                if (users != null) {
                    //= Users have been found
                    if (users.size() > 0) {
                        //= Show the explanation only the first time users are found.
                        preferences.preferences = preferences.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
                        // A missing key counts as true, so the hint appears on the first non-empty
                        // load after install, and the flag is then set to false through
                        // preferences.putBoolean so later loads skip it.
                        if (preferences.preferences.getBoolean("IS_NEARBY_NEW", true)) {
                            explanationLayout.setVisibility(View.VISIBLE);
                            preferences.putBoolean("IS_NEARBY_NEW", false);
                        }
                        // emptyLayout is hidden only on this path; the paths below make it
                        // visible to hold the message.
                        showResults(true);
                    } else {
                        //= Match Query doesn't have any results
                        showResults(false);
                        // showResults(false) shows emptyView and hides the grid but does not touch
                        // emptyLayout, which an earlier success may have hidden, so it is made
                        // visible again here before the message is filled in.
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.ic_users);
                        titleView.setText(R.string.you_dont_have_any_people_near);
                        briefView.setText(R.string.no_one_found_update);
                    }
                } else {
                    //= Error has been returned
                    showResults(false);
                    // Same reason as the empty case: emptyLayout has to be made visible again for
                    // the error message to show.
                    emptyLayout.setVisibility(View.VISIBLE);
                    switch (error.getCode()) {
                        // A lost connection shows the offline image and the settings hint instead
                        // of the raw exception text.
                        case ParseException.CONNECTION_FAILED:
                            imageView.setImageResource(R.drawable.ic_blocker_large_connection_grey1);
                            titleView.setText(R.string.not_internet_connection);
                            briefView.setText(R.string.settings_no_inte);
                            break;
                        // The user is logged out and the task is reset to the welcome screen.
                        case ParseException.INVALID_SESSION_TOKEN:
                            //= Invalid Session Token
                            ParseUser.logOut();
                            AppUtils.switchToActivity(getActivity(), WelcomeActivity.class);
                            break;
                        // Other failures show a generic title with the exception's localized
                        // message as the brief text; after any branch the pull-to-refresh spinner
                        // is stopped if it is running.
                        default:
                            imageView.setImageResource(R.drawable.ic_close);
                            titleView.setText(R.string.error_ocurred);
                            briefView.setText(error.getLocalizedMessage());
                    }
                }
                //= Stop Loading Animation
                if(swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            }

            // Nothing is done when a load starts; the loading panel is shown by showLoadingState.
            @Override
            public void onLoadStarted() {
            }
        };
        // Registers the listener on the adapter's public loadListeners list, and the contains
        // check keeps the same instance from being added twice; onLoadFinished then drives which
        // panels are visible after the loads this adapter reports.
        if (!queryAdapter.loadListeners.contains(loadListener)) {
            queryAdapter.loadListeners.add(loadListener);
        }
        //= Geolocating Objects
        //= 1. Create an instance of the location client
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        
        //= 2. Generate the LocationRequest object
        locationRequest = new LocationRequest();
    
        //= 3. Define the desired update interval
        //= Set update interval to 10 seconds
        locationRequest.setInterval(10000);
        //= Set fastest update interval to 5 seconds
        locationRequest.setFastestInterval(5000);

        //= 4. Set the priority of the request
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
        //= 5. Define a location callback that saves each received location
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
    
                //= If the result is null, do not attempt to do something with the result.
                if (locationResult == null) return;

                // Fixes are dropped while isPrefLocationType is false, so the stored geopoint is
                // left as it is even if updates were still registered.
                if(!currentUser.isPrefLocationType()){
                    return;
                }

                // Each fix in the batch is written and saved in turn, so a batch of three fixes
                // issues three saves and leaves the last one as the stored geopoint; the grid is
                // not reloaded from here.
                for (Location location : locationResult.getLocations()) {
                    //= Convert this to a ParseGeoPoint
                    final ParseGeoPoint geopoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
            
                    //= Update current User's geopoint in Parse
                    currentUser.put("geopoint", geopoint);
                    // Setting hasGeopoint keeps this user matching the hasGeopoint filter used in
                    // the grid query.
                    currentUser.setHasGeopoint(true);
                    currentUser.saveInBackground();
                }
            }
        };
        
    
        //= Horizontal Recycler View
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the spotlight strip scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView_horizontal.setAdapter(userAdapter);
        // Keeps up to 12 off-screen item views cached so short scrolls back do not rebind them.
        recyclerView_horizontal.setItemViewCacheSize(12);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout when items change.
        recyclerView_horizontal.setHasFixedSize(true);
        recyclerView_horizontal.setNestedScrollingEnabled(true);
        recyclerView_horizontal.setBackgroundResource(R.color.white);
        recyclerView_horizontal.setBackgroundColor(Color.WHITE);
        recyclerView_horizontal.setLayoutManager(linearLayoutManager);

        // The grid is driven by the paged query adapter, whose load listener above controls the
        // panels around it.
        recyclerView.setAdapter(queryAdapter);
    
        // Three columns laid out vertically in a staggered grid.
        StaggeredGridLayoutManagerWrapper layoutManager = new StaggeredGridLayoutManagerWrapper(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(layoutManager);
    
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh reruns updateLocation; the spinner is cleared at the end of
        // onLoadFinished once the reload reports back.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(true);
            updateLocation(currentUser);
        });
    
        // Dismissing the hint stores the flag as well, so the first-load check will not show it
        // again.
        explanationButton.setOnClickListener(v -> {
            //= Saving SharedPreferences.
            preferences.putBoolean("IS_NEARBY_NEW", false);
            explanationLayout.setVisibility(View.GONE);
        });

        // Starts the permission-guarded read of the last device location as soon as the views
        // exist; it returns at once when isPrefLocationType is false.
        requestLastLocation();
    
        return view;
    }

    @Override
    //= 4. onViewCreated
    public void onViewCreated(View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    //= 6. onResume
    @Override
    public void onResume(){
        super.onResume();

        PermissionManager.instance.attach(getActivity());

        // Runs before the spotlight query: it reloads the grid when a geopoint is stored, or shows
        // the location message and requests permissions when it is not.
        updateLocation(currentUser);
        
        // The strip holds just the viewer while the spotlight query runs; the callback below
        // replaces the list only on a non-empty result.
        nearbyUsers.clear();
        nearbyUsers.add(currentUser);
        userAdapter.notifyDataSetChanged();

        List<AppUser> blockedUsersIDs = new ArrayList<>();
        blockedUsersIDs.add(currentUser);

        // The spotlight query reuses the grid's radius, photo, privacy, block and activation
        // filters, but applies no age, gender or status preferences and no result limit.
        ParseQuery<AppUser> query = AppUser.getUserQuery();

        query.whereNotEqualTo("objectId", currentUser.getObjectId());
        query.whereEqualTo("hasGeopoint", true);
        query.whereExists("photos");
        query.whereExists("birthday");
        query.whereWithinKilometers("geopoint", currentUser.getGeopoint(), currentUser.getDistanceFilter() );
        query.whereNotEqualTo("privacyAlmostInvisible", true);
        query.whereNotContainedIn("blockedUsers", blockedUsersIDs);
        // Only users whose getMoreVisits date has not yet passed appear; for example, one dated
        // tomorrow is shown and one dated yesterday is not. Ascending order puts the
        // soonest-expiring first.
        query.whereGreaterThanOrEqualTo("getMoreVisits", new Date());
        query.orderByAscending("getMoreVisits");
        query.whereNotEqualTo("activationStatus", true);
    
        // An error or an empty result leaves the strip as the viewer alone; a non-empty result
        // rebuilds it as the viewer followed by the found users, so three users give four items.
        query.findInBackground( (users, error) -> {
            if( users != null ) {
                if(users.size() > 0 ) {
                    nearbyUsers.clear();
                    nearbyUsers.add(currentUser);
                    nearbyUsers.addAll(users);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });

        // With isPrefLocationType false, any running updates are removed and none start; with it
        // true, either a fine or a coarse grant is enough to start them.
        if(!currentUser.isPrefLocationType()){
            stopLocationUpdates();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Callbacks run on the main looper, so onLocationResult may touch views and
            // currentUser without extra threading. Without a grant no updates start; the
            // permission dialog pauses this screen, so the resume after a grant starts them.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    //= 7. onPause
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the start in onResume, so no fixes are received and saved while this screen
        // is paused.
        stopLocationUpdates();
    }

    //= 9. onCreateOptionsMenu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    //= 10. onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button acts as Back; the super call still runs and its result is returned.
        if(id == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //=  A. updateLocation
    public final void updateLocation(AppUser currentUser) {
        // The branch depends on whether a geopoint is stored: with one, the grid reloads at once
        // and a fresh fix is requested; without one, the location message is shown and permissions
        // are asked for.
        if( currentUser.getGeopoint() != null ){
            // Reloads with the stored geopoint; if requestLastLocation gets a new fix, it saves
            // that fix and reloads the grid a second time.
            queryAdapter.loadObjects();
            requestLastLocation();
        }else{
            //= Update Views
            showResults(false);
            imageView.setImageResource(R.drawable.ic_location);
            titleView.setText(R.string.loca_n_found);
            briefView.setText(R.string.trying_update);

            //= Get Permissions
            // From API 23 (M) location permissions must be granted at run time; below that, grants
            // come at install and the location is read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                PermissionManager.instance.request(new NearbyPermissionCallback(this),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION) ;
            } else {
                fetchLastLocation();
            }
        }
    }

    //=  B. checkLocationSettings
    public final void checkLocationSettings(){
        //= Put the locationRequest into a List
        List<LocationRequest> locationRequests = new ArrayList<>();

        //= Only add the request once it has been created.
        if (locationRequest != null) locationRequests.add(locationRequest);
    
        //= 1. Generate a LocationSettingsRequest to obtain a LocationSettingsResponse
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(locationRequests)
                .build();

        //= 2. Create a settings client using location services
        SettingsClient client = LocationServices.getSettingsClient(getActivity());

        //= 3. Generate a a LocationSettingsResponse that contains a LocationSettingsStates object, 
        //= which contains additional info about location requests on the device.
        Task<LocationSettingsResponse> locationResponse = client.checkLocationSettings(locationSettingsRequest);

        //= Ask if the device location settings are adequate for the app's needs.
        locationResponse.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            //= 4. If it successfully returns the LocationSettingsResponse, the device settings
            //= requirements have been satisfied.
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) { onLocationSettingsSuccess(locationSettingsResponse); }
        });

        //= 5. If the task fails, then the device settings requirements are not satisfied and some or
        //= all must be resolved.
        locationResponse.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Only resolvable failures prompt the user: the system dialog is started on the
                // activity with request code 1123, so its result goes to the activity's
                // onActivityResult, and other failures end here. A successful check goes to
                // onLocationSettingsSuccess.
                if (exception instanceof ResolvableApiException) {
                    //= 5a. Location settings are not satisfied, but this can be fixed depending on your app.
                    //= Show the user a dialog by calling startResolutionForResult(), after checking
                    //= the exception type.
                    try {
                        ((ResolvableApiException) exception).startResolutionForResult(getActivity(), 1123);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    //=  C. fetchLastLocation
    public final void fetchLastLocation() {
        // Skips the read entirely when isPrefLocationType is false, leaving the stored location
        // untouched.
        if(!currentUser.isPrefLocationType()){
            return;
        }
        //= Fetch the most recently retrieved location.
        Task<Location> lastLocationTask = locationClient.getLastLocation();

        // getLastLocation can succeed with a null location; onLocationReceived handles that case
        // by checking the location settings.
        lastLocationTask.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                onLocationReceived(location);
            }
        });

        //= Check the location settings in case of failure
        lastLocationTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed read also goes to the settings check, which can start continuous
                // updates once the settings are satisfied.
                checkLocationSettings();
            }
        });
    }

    //=  D. getLastLocation
    public final void requestLastLocation(){
        // Same gate as fetchLastLocation: no permission request and no read while
        // isPrefLocationType is false.
        if(!currentUser.isPrefLocationType()){
            return;
        }
        PermissionManager.DefaultPermissionCallback callback = new PermissionManager.DefaultPermissionCallback(){
            // The getLastLocation call runs only inside the grant check below, which lint cannot
            // follow, so the warning is suppressed.
            @SuppressLint("MissingPermission")
            @Override
            public void onPermissionResult(PermissionManager.PermissionResult result) {
                // Denial does nothing here; the location message and any stored geopoint stay as
                // they are.
                if (result.isGranted()) {
    
                    //= Fetch the most recently retrieved location.
                    Task<Location> lastLocationTask = locationClient.getLastLocation();
    
                    lastLocationTask.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(final Location location) {
                            onLocation(location);
                        }
                    });
        
                    //= Check the location settings in case of failure
                    lastLocationTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // NearbyUsersFragment.this is needed because inside this anonymous
                            // class this refers to the listener; the helper just calls
                            // checkLocationSettings on that fragment.
                            retryLocationSettings(NearbyUsersFragment.this);
                        }
                    });
                }
            }

            @Override
            public void onRationaleNeeded(PermissionManager.PermissionRequest request, String... permissions) {
                // Shown when the permission manager reports that a rationale is needed, using
                // msg_permission_required as the message and carrying the pending request.
                PermissionManager.instance.showRationale(null, getString(R.string.msg_permission_required), null, request);
            }

            public void onLocation(Location location) {
                if (location != null) {
                    //= Convert this to a ParseGeoPoint
                    final ParseGeoPoint geopoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
        
                    //= Update current User's geopoint in Parse
                    currentUser.put("geopoint", geopoint);
                    currentUser.setHasGeopoint(true);
                    // The grid reload below does not wait for this save to finish.
                    currentUser.saveInBackground();
        
                    //= Reload Query
                    queryAdapter.loadObjects();
                } else {
                    //= Check settings again if null location was received.
                    retryLocationSettings(NearbyUsersFragment.this);
                }
            }
        };
    
        // Results come back through onRequestPermissionsResult, which forwards them to
        // PermissionManager and so reaches this callback.
        PermissionManager.instance.request(callback,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);     
    }


    //= ======================================
    //=      [FILTER DIALOG] Change values
    //= ======================================
    //= onGenderChecked
    public static void onGenderChecked(AppUser currentUser, RadioGroup radioGroup, int checkedId){
        // Writes only to the in-memory user: nothing is saved until applyFilterAndReload. The
        // strings must match those the grid query tests, where "both" disables the gender filter.
        // An unknown id leaves the value unchanged.
        if (checkedId == R.id.radio_male) {
            currentUser.put("prefGender", "male");
        }else if(checkedId == R.id.radio_female) {
            currentUser.put("prefGender", "female");
        }else if(checkedId == R.id.radio_both) {
            currentUser.put("prefGender", "both");
        }
    }

    //= onStatusFilterChecked
    public static void onStatusFilterChecked(AppUser currentUser, RadioGroup radioGroup, int checkedId){
        // The three stored strings are the named cases of the grid query's sort switch; nothing
        // here stores a value that would reach its moveToTop default.
        if(checkedId == R.id.radio_filter_all) {
            currentUser.put("prefStatus", "all");
        }else if(checkedId == R.id.radio_filter_online) {
            currentUser.put("prefStatus", "online");
        }else if(checkedId == R.id.radio_filter_new) {
            currentUser.put("prefStatus", "new");
        }
    }

    public static void retryLocationSettings(NearbyUsersFragment targetFragment){
        // Static helper that calls checkLocationSettings on the given fragment, used from the
        // anonymous listeners in requestLastLocation.
        targetFragment.checkLocationSettings();
    }

    public final void stopLocationUpdates() {
        // Needs onCreateView to have run, because that is where locationClient and
        // locationCallback are created.
        locationClient.removeLocationUpdates(locationCallback);
    }

    public final void showLoadingState(){
        // Loading layout: the outer panel is shown with the spinner and without the message, while
        // the hint and grid are hidden; onLoadFinished or showResults replaces this state later.
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        explanationLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    //= ======================================
    //=           0. LOCATION RESULT
    //= ======================================
    public void handleLocationResult(ParseException e) {
        // A null exception takes the success path: updateLocation starts the reload, then
        // showLoadingState shows the spinner until the load listener switches the panels.
        if( e == null ) {
            updateLocation(currentUser);
            showLoadingState();
        }else{
            showResults(false);
            // On failure the message view shows the permission alert with a try-again hint, and
            // the grid stays hidden.
            imageView.setImageResource(R.drawable.ic_location);
            titleView.setText(R.string.permission_alert);
            briefView.setText(R.string.faailed_try_again);
        }
    }
    
    //= ======================================
    //=      1. ON SETTINGS SUCCESS
    //= ======================================
    public void onLocationSettingsSuccess(final LocationSettingsResponse locationSettingsResponse) {
		// Reached once the device settings satisfy locationRequest; continuous updates start on
		// the main looper only while isPrefLocationType is true, and otherwise any running updates
		// are removed.
		if(!currentUser.isPrefLocationType()){
			stopLocationUpdates();
		}else{
	        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		}
    }

    public final void showResults(boolean shouldShowResults){
        // true hides the whole outer panel and shows the grid; false shows the message view and
        // hides the grid. The spinner is hidden in both cases.
        if(shouldShowResults){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    //=  B. onLocationReceived
    public void onLocationReceived(final Location location) {
        // A non-null fix is saved with NearbyFragmentSaveCallback bound to this fragment; the grid
        // is not reloaded directly here. A null fix leads to the settings check instead.
        if (location != null) {
            //= Convert this to a ParseGeoPoint
            final ParseGeoPoint geopoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
            currentUser.put("geopoint", geopoint);
            currentUser.setHasGeopoint(true);
            currentUser.saveInBackground(new NearbyFragmentSaveCallback(this));
        }else{
            //= No last known location: check the location settings.
            checkLocationSettings();
        }
    }

    //= ========================
    //=     FILTER DIALOG
    //= ========================
    //= onMoreFiltersClick
    public void showFilterDialog(AppUser user, Activity activity) {
        // A new dialog is built on each call and replaces the previous one in filterDialog.
        filterDialog = new TopSheetDialog(activity) ;
        filterDialog.setContentView(R.layout.layout_nearby_filter);
        // The sheet is set to expanded before show so it opens fully rather than starting
        // collapsed.
        filterDialog.sheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
        filterDialog.setCancelable(true);
        filterDialog.show();
        filterDialog.setCanceledOnTouchOutside(true);


        // These lookups must follow setContentView, because the dialog's views exist only after
        // its layout has been set.
        ProgressBar loadingBar = (ProgressBar) filterDialog.findViewById(R.id.loading);
        LinearLayout contentLayout = (LinearLayout)filterDialog.findViewById(R.id.content);
        FrameLayout locationInput = (FrameLayout)filterDialog.findViewById(R.id.locationInput);
        TextView cityLabel = (TextView) filterDialog.findViewById(R.id.cityLabel);

        TextView rangeBarLabel = (TextView)filterDialog.findViewById(R.id.rangeBarLabel);

        RadioGroup genderGroup = (RadioGroup)filterDialog.findViewById(R.id.gender_radio_group);
        RadioGroup statusGroup = (RadioGroup)filterDialog.findViewById(R.id.filter_radio_group);

        ImageView filterDecline = (ImageView)filterDialog.findViewById(R.id.filter_decline);
        ImageView filterConfirm = (ImageView)filterDialog.findViewById(R.id.filter_confirm);

        RangeSeekBar ageSeekBar = (RangeSeekBar)filterDialog.findViewById(R.id.rangeBar);
        TextView distanceSeekBarLabel = (TextView)filterDialog.findViewById(R.id.rangeBarDistanceLabel);
        RangeSeekBar distanceSeekBar = (RangeSeekBar)filterDialog.findViewById(R.id.rangeBar_distance);

        RadioButton radio_male = (RadioButton)filterDialog.findViewById(R.id.radio_male);
        RadioButton radio_female = (RadioButton)filterDialog.findViewById(R.id.radio_female);
        RadioButton radio_both = (RadioButton)filterDialog.findViewById(R.id.radio_both);

        RadioButton radioAll = (RadioButton)filterDialog.findViewById(R.id.radio_filter_all);
        RadioButton radioOnline = (RadioButton)filterDialog.findViewById(R.id.radio_filter_online);
        RadioButton radioNew = (RadioButton)filterDialog.findViewById(R.id.radio_filter_new);


        // The content is hidden while the controls are filled; it is shown again further down in
        // the same call, once every control holds the user's current values.
        contentLayout.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);

        // When the user's location follows the device, or no typed location is stored, the label
        // reads "people nearby"; otherwise it shows the stored location text.
        if( user.isPrefLocationType() || user.getLocation().isEmpty() ) {
            cityLabel.setText(Application.getInstance().getString(R.string.people_nearby));
        }else{
            cityLabel.setText(user.getLocation());
        }


        if(ageSeekBar != null) {

            // Two thumbs for a min/max age range.
            ageSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE);

            // Age bounds are 18 to 80; the thumbs start at the user's saved minimum and maximum
            // ages.
            ageSeekBar.setRange(18f, 80f);

            ageSeekBar.setValue(user.getPrefMinAge(), user.getPrefMaxAge());

            ageSeekBar.setTickMarkMode(0);
            ageSeekBar.setTickMarkGravity(1);
        }

        if(distanceSeekBar != null) {

            // A single thumb for the distance radius.
            distanceSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_SINGLE);

            // The grid query passes getDistanceFilter() to whereWithinKilometers, so this bar
            // spans 2 to 1000 km.
            distanceSeekBar.setRange(2.0f, 1000.00f);

            distanceSeekBar.setValue(user.getDistanceFilter());

            distanceSeekBar.setTickMarkMode(0);
            distanceSeekBar.setTickMarkGravity(1);
        }

        if(rangeBarLabel != null){
            // Locale.US keeps the digits ASCII on any device; for example, 18 and 30 give "18 -
            // 30".
            rangeBarLabel.setText( String.format( Locale.US, "%d - %d", user.getPrefMinAge(), user.getPrefMaxAge() ) );
        }

        if(distanceSeekBarLabel != null){
            // The distance_range_filter string must take an integer, because the change listener
            // below passes an int to the same format.
            distanceSeekBarLabel.setText( String.format( Locale.US, Application.getInstance().getString(R.string.distance_range_filter), user.getDistanceFilter() ) );
        }

        // Runs asynchronously; the controls above were filled from the values held before it, and
        // nothing here refreshes them when it completes.
        user.fetchInBackground() ;

        //= Gender-Status + Preferences
        switch(user.getPrefGender() ) {
            // Only the three known values check a button; any other value leaves the gender group
            // unchecked.
            case "male":
                radio_male.setChecked(true);
                break;
            case "female":
                radio_female.setChecked(true);
                break;
            case "both":
                radio_both.setChecked(true);
                break;
        }

        // A missing prefStatus checks the All button.
        switch( (user.getString("prefStatus"))!= null ? user.getString("prefStatus") : "all" ) {
            case "all":
                radioAll.setChecked(true);
                break;
            case "online":
                radioOnline.setChecked(true);
                break;
            case "new":
                radioNew.setChecked(true);
                break;
        }

        loadingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        //= Set changes immediately
        if( genderGroup != null ) {
            // The listeners are attached after the setChecked calls above, so filling the dialog
            // does not write the same values back to the user.
            genderGroup.setOnCheckedChangeListener((radioGroup, i) -> onGenderChecked(user, radioGroup, i));
        }

        if( statusGroup != null ) {
            statusGroup.setOnCheckedChangeListener((radioGroup, i) -> onStatusFilterChecked(user, radioGroup, i));
        }

        // Each change updates the label and the in-memory preferences at once; they are saved only
        // when the dialog is confirmed.
        ageSeekBar.setOnRangeChangedListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                // Casting truncates toward zero, so a thumb at 24.8 stores 24.
                int left = (int)leftValue;
                int right = (int)rightValue;

                rangeBarLabel.setText(String.format(Locale.US, "%d - %d", left, right));

                //= Update User Preferences
                user.setPrefMinAge(left);
                user.setPrefMaxAge(right);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        distanceSeekBar.setOnRangeChangedListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                // In single-thumb mode leftValue holds the value; 57.9 becomes 57, which is stored
                // under distanceFilter.
                int distance = (int)leftValue;

                distanceSeekBarLabel.setText(String.format(Locale.US, Application.getInstance().getString(R.string.distance_range_filter), distance));

                //= Update User Preferences
                user.put("distanceFilter", distance);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });


        //= Dialog Listeners
        if( filterDecline != null ) {
            // Declining only closes the dialog; edits already written to user stay in memory but
            // are not saved by this path.
            filterDecline.setOnClickListener(v -> {
                if(filterDialog.isShowing()) {
                    filterDialog.cancel();
                }
            });
        }

        if( filterConfirm != null ) {
            // Confirming saves the edited preferences and rebuilds the screen.
            filterConfirm.setOnClickListener(v -> applyFilterAndReload(user, activity, v));
        }

        if( locationInput != null ) {
            // The dialog closes before ManualLocationActivity opens, and preference edits made so
            // far are not saved on this path.
            locationInput.setOnClickListener(v -> {
                if(filterDialog.isShowing()) {
                    filterDialog.cancel();
                }
                AppUtils.openActivity(activity, ManualLocationActivity.class);
            });
        }
    }

    //= openPopularity
    public void openPopularity(Activity activity){
        AppUtils.openActivity(activity, PopularityActivity.class);
    }

    //= ========================
    //=      APPLY FILTER
    //= ========================
    public void applyFilterAndReload(AppUser user, Activity activity, View view){
        // The dialog is closed first, then the save is started without waiting for it, and this
        // fragment is replaced by a new instance in frame_layout, which rebuilds its queries in
        // its own onCreateView.
        if(filterDialog.isShowing()) {
            filterDialog.cancel();
        }
        user.saveInBackground();
        user.fetchIfNeededInBackground();

        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        FragmentManager fragmentManager = ((HomeActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, new NearbyUsersFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionManager deliver the result to the callback that was passed to
        // request, such as the one in requestLastLocation.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
