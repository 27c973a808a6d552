/*
 * These tests cover the nearby grid, the encounters card stack, manual and device location, and
 * location permissions, against a live Parse backend. placed creates complete profiles at given
 * distances north of a random base point, and nearOnly limits a user's searches. openTab opens a
 * bottom navigation tab and waits for its fragment. Some tests reach into Parse's internal plugins
 * by reflection. They swap in an OkHttp client with an interceptor that either holds certain user
 * queries until a latch is released or fails every request.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.encounters.MutualAttractionActivity;
import com.mirorex.chatl.home.nearby.ManualLocationActivity;
import com.mirorex.chatl.modules.rangeBarView.RangeSeekBar;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.adapter.PagedQueryAdapter;
import app.chat.model.AppUser;
import app.chat.model.Like;
import app.chat.nearby.NearbyUsersFragment;
import app.ui.location.EncountersController;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.Buffer;

public class NearbyTest extends BackendTestSupport {
    /**
     * Somewhere new each run, so users that earlier runs left on the server are far away.
     */
    private final double baseLat = -50 + new Random().nextDouble() * 100;
    /**
     * JUnit creates a new instance for each test, so every test gets its own base point.
     */
    private final double baseLng = -170 + new Random().nextDouble() * 340;
    /**
     * The photo is uploaded once per test, on the first placed call, and then reused by every user
     * placed in that test.
     */
    private ParseFile photo;

    /**
     * A complete profile at the given distance north of the base, in km; it stays signed in.
     */
    private AppUser placed(String prefix, double kmNorth, int age) throws Exception {
        AppUser user = signUp(uniqueName(prefix));
        if (photo == null) {
            photo = new ParseFile("photo.png", new byte[]{1, 2, 3});
            photo.save();
        }
        Calendar birthday = Calendar.getInstance();
        // The birthday is set age years and one extra day back, so this year's birthday has passed
        // and the age worked out from it equals age. For example, age 25 means 25 years and 1 day
        // ago.
        birthday.add(Calendar.YEAR, -age);
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        user.put("name", prefix);
        user.put("gender", "female");
        user.put("birthday", birthday.getTime());
        user.setAge(age);
        user.put("photos", Collections.singletonList(photo));
        // One degree of latitude is about 111 km, so 300 km north adds about 2.70 degrees to
        // baseLat.
        user.setGeopoint(new ParseGeoPoint(baseLat + kmNorth / 111.0, baseLng));
        user.setHasGeopoint(true);
        user.save();
        return user;
    }

    /**
     * Keeps the user's searches to 50 km, so that no other test's users come into them.
     */
    private static AppUser nearOnly(AppUser user) throws Exception {
        user.put("distanceFilter", 50);
        user.save();
        return user;
    }

    private static void grantLocation() {
        // Both fine and coarse location are granted, so a location check for either passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The device's last known fix, at the base's longitude.
     */
    private void setDeviceLocation(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(baseLng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given this fix as its last known location. Code that
        // reads the last known GPS fix then gets this latitude.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void waitForSavedLatitude(AppUser user, double latitude) {
        waitFor(() -> {
            try {
                ParseGeoPoint saved = AppUser.getUserQuery().get(user.getObjectId()).getGeopoint();
                // Latitudes are compared within 1e-6 degrees to absorb rounding in the saved
                // double.
                return saved != null && Math.abs(saved.getLatitude() - latitude) < 1e-6;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static HomeActivity openTab(int itemId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clicking the bottom navigation item swaps the fragment in frame_layout, and the method
        // waits for that fragment's view.
        home.findViewById(itemId).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView() != null);
        return home;
    }

    @Test
    public void gridShowsOnlyUsersInDistanceAndAgeAndNotBlocked() throws Exception {
        // Only near qualifies. far is 300 km away against a 50 km filter, old is 60 against the
        // 20–40 age range, and blocked is in range but blocked.
        AppUser near = placed("near", 10, 25);
        placed("far", 300, 25);
        placed("old", 10, 60);
        AppUser blocked = placed("blocked", 10, 25);
        blocked.put("activationStatus", true);
        blocked.save();
        AppUser me = placed("me", 0, 30);
        me.put("distanceFilter", 50);
        me.setPrefMinAge(20);
        me.setPrefMaxAge(40);
        me.save();

        HomeActivity home = openTab(R.id.nav_nearby);
        NearbyUsersFragment nearby = (NearbyUsersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        PagedQueryAdapter grid = nearby.queryAdapter;
        // The test first waits for any item, then requires exactly one, so an extra user that is
        // already loaded fails the test.
        waitFor(() -> grid.getItemCount() > 0);
        assertEquals(1, grid.getItemCount());
        assertEquals(near.getObjectId(), grid.items.get(0).getObjectId());
    }

    @Test
    public void deviceLocationIsSavedAsTheGeopoint() throws Exception {
        AppUser me = signUp(uniqueName("located"));
        // The device-location tests set this true, while the manual-city test expects it false
        // after a city is picked.
        me.setPrefLocationType(true);
        me.save();
        grantLocation();
        setDeviceLocation(baseLat);

        openTab(R.id.nav_nearby);
        waitForSavedLatitude(me, baseLat);
    }

    @Test
    public void filterSheetConfirmSavesThePreferences() throws Exception {
        AppUser me = placed("filter", 0, 30);
        HomeActivity home = openTab(R.id.nav_nearby);
        // The toolbar's home_icon action opens the filter sheet as a dialog, which is then found
        // with ShadowDialog.
        home.toolbar.getMenu().performIdentifierAction(R.id.home_icon, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.radio_female).performClick();
        ((RangeSeekBar) sheet.findViewById(R.id.rangeBar)).setValue(25, 35);
        ((RangeSeekBar) sheet.findViewById(R.id.rangeBar_distance)).setValue(100);
        sheet.findViewById(R.id.filter_confirm).performClick();

        waitFor(() -> {
            try {
                AppUser saved = AppUser.getUserQuery().get(me.getObjectId());
                return "female".equals(saved.getPrefGender()) && saved.getPrefMinAge() == 25
                        && saved.getPrefMaxAge() == 35 && saved.getDistanceFilter() == 100;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void typedCityThatTheGeocoderKnowsIsSaved() throws Exception {
        AppUser me = signUp(uniqueName("city"));
        // The address has a line and coordinates. The same answer is given to both geocoders the
        // activity holds, the one in placesClient and its own.
        Address lyon = new Address(Locale.FRANCE);
        lyon.setAddressLine(0, "Lyon, France");
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.84);
        ManualLocationActivity activity = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
        shadowOf(activity.placesClient.geocoder).setFromLocation(Collections.singletonList(lyon));
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(lyon));

        ((EditText) activity.findViewById(R.id.manualLocation_city)).setText("Lyon");
        waitFor(() -> activity.placesList.findViewHolderForAdapterPosition(0) != null);
        activity.placesList.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(activity::isFinishing);

        AppUser saved = AppUser.getUserQuery().get(me.getObjectId());
        assertEquals("Lyon, France", saved.getLocation());
        assertEquals(45.76, saved.getGeopoint().getLatitude(), 1e-6);
        // Picking a city must clear the location-type preference.
        assertTrue(!saved.isPrefLocationType());
    }

    @Test
    public void likeIsStoredAndALikeBackOpensTheMatch() throws Exception {
        AppUser fan = placed("fan", 5, 28);
        AppUser me = nearOnly(placed("me", 0, 30));
        // The fan has already liked me, so my like from the card makes the like mutual and must
        // open the match screen.
        Like theirLike = new Like();
        theirLike.put("from_user", fan);
        theirLike.put("to_user", me);
        theirLike.put("seen", false);
        theirLike.save();

        HomeActivity home = openTab(R.id.nav_encounters);
        EncountersController encounters = (EncountersController) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitFor(() -> encounters.cardStack.findViewHolderForAdapterPosition(0) != null);
        assertEquals(fan.getObjectId(), encounters.encounters.get(0).getObjectId());
        encounters.cardStack.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeBtn).performClick();

        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent match = shadowOf(home).getNextStartedActivity();
        assertEquals(MutualAttractionActivity.class.getName(), match.getComponent().getClassName());
        ParseQuery<Like> mine = Like.getQuery();
        mine.whereEqualTo("from_user", me);
        mine.whereEqualTo("to_user", fan);
        assertEquals(1, mine.count());

        MutualAttractionActivity screen = Robolectric.buildActivity(MutualAttractionActivity.class, match).setup().get();
        // The smile button's listener appears only after the screen has loaded, so the test polls
        // for it.
        waitFor(() -> screen.sendSmileButton.hasOnClickListeners());
        screen.sendSmileButton.performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingLocationOnEncountersLeavesNearbyOnTheDevice() throws Exception {
        AppUser me = signUp(uniqueName("refuser"));
        me.setPrefLocationType(true);
        me.save();
        HomeActivity home = openTab(R.id.nav_encounters);
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Both requested permissions are denied. After that, granting them and opening Nearby must
        // still save the device fix.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        grantLocation();
        setDeviceLocation(baseLat);
        home.findViewById(R.id.nav_nearby).performClick();
        waitForSavedLatitude(me, baseLat);
    }

    @Test
    public void placeTheGeocoderCannotFindLeavesTheSavedCity() throws Exception {
        AppUser me = signUp(uniqueName("lost"));
        me.setLocation("Lyon, France");
        me.save();
        // The address has a line but no coordinates, and the test expects the not-found toast and
        // the saved city left unchanged.
        Address nowhere = new Address(Locale.US);
        nowhere.setAddressLine(0, "Nowhere Street 1");
        ManualLocationActivity activity = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
        shadowOf(activity.placesClient.geocoder).setFromLocation(Collections.singletonList(nowhere));

        ((EditText) activity.findViewById(R.id.manualLocation_city)).setText("Nowhere");
        waitFor(() -> activity.placesList.findViewHolderForAdapterPosition(0) != null);
        activity.placesList.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.getString(R.string.loca_n_found).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Lyon, France", AppUser.getUserQuery().get(me.getObjectId()).getLocation());
    }

    private EncountersController encountersWithOneCard() throws Exception {
        // There is one candidate 5 km away, and me is limited to 50 km, so the stack holds a
        // single card.
        placed("fia", 5, 28);
        nearOnly(placed("me", 0, 30));
        HomeActivity home = openTab(R.id.nav_encounters);
        EncountersController encounters = (EncountersController) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitFor(() -> encounters.cardStack.findViewHolderForAdapterPosition(0) != null);
        return encounters;
    }

    @Test
    public void cardLiesInsideTheStacksPadding() throws Exception {
        EncountersController encounters = encountersWithOneCard();
        View card = encounters.cardStack.findViewHolderForAdapterPosition(0).itemView;
        // The top card must sit exactly at the stack's left and top padding.
        assertEquals(encounters.cardStack.getPaddingLeft(), card.getLeft());
        assertEquals(encounters.cardStack.getPaddingTop(), card.getTop());
    }

    /**
     * A finger put on the card's photo and moved dx to the side.
     */
    private static void drag(View stack, float dx) {
        long start = SystemClock.uptimeMillis();
        // The touch starts at the horizontal centre and a quarter of the way down, where the
        // card's photo is.
        float x = stack.getWidth() / 2f;
        float y = stack.getHeight() / 4f;
        stack.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move goes out in two steps 10 ms apart, then up at the final position, as a short
        // swipe.
        stack.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void dragToTheRightLikesAndAShortDragPutsTheCardBack() throws Exception {
        EncountersController encounters = encountersWithOneCard();
        View card = encounters.cardStack.findViewHolderForAdapterPosition(0).itemView;
        // A 40 px drag is too short, so the card springs back to a translation of 0 and stays in
        // the list. A 250 px drag later removes it and saves a Like.
        drag(encounters.cardStack, 40);
        waitFor(() -> card.getTranslationX() == 0);
        assertEquals(1, encounters.encounters.size());

        AppUser liked = encounters.encounters.get(0);
        drag(encounters.cardStack, 250);
        waitFor(() -> encounters.encounters.isEmpty());
        ParseQuery<Like> like = Like.getQuery();
        like.whereEqualTo("from_user", encounters.currentUser);
        like.whereEqualTo("to_user", liked);
        waitFor(() -> {
            try {
                return like.count() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * A part of Parse's plugins: "restClient" (whose okHttpClient sends every request) or
     * "configuration".
     */
    private static Object parsePlugin(String part) throws Exception {
        // ParsePlugins.get() is static and returns Parse's plugin holder, and the named getter is
        // then called on it.
        Method plugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("get");
        Method getter = plugins.getDeclaringClass().getDeclaredMethod(part);
        plugins.setAccessible(true);
        getter.setAccessible(true);
        return getter.invoke(plugins.invoke(null));
    }

    static void interceptParse(Interceptor interceptor) throws Exception {
        Object client = parsePlugin("restClient");
        Field okHttp = client.getClass().getDeclaredField("okHttpClient");
        okHttp.setAccessible(true);
        // OkHttpClient cannot be changed in place, so a copy with the interceptor added is written
        // back into the field. Each call builds from the current client, so interceptors pile up
        // for the rest of the test.
        okHttp.set(client, ((OkHttpClient) okHttp.get(client)).newBuilder().addInterceptor(interceptor).build());
    }

    /**
     * Parse's requests for a page of users around this latitude wait for release before they go
     * out; answered tells when the server's answer to one came back.
     */
    private static void holdGridQueriesAt(double latitude, CountDownLatch release, AtomicBoolean answered) throws Exception {
        interceptParse(chain -> {
            // The body is copied into a buffer so that its text can be inspected; a request
            // without a body reads as empty.
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            String text = body.readUtf8();
            // The latitude is matched by its Java text, so only requests that encode the same
            // digits are held.
            boolean held = text.contains(String.valueOf(latitude)) && text.contains("\"limit\"");
            try {
                if (held) {
                    // The wait gives up after 20 seconds, and the request then goes out anyway.
                    release.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Response response = chain.proceed(chain.request());
            // answered is set only when a held request's response comes back; answers to requests
            // that were not held leave it false.
            answered.compareAndSet(false, held);
            return response;
        });
    }

    /**
     * From now on Parse's requests fail as if the device were offline, without Parse's retries.
     */
    private static void failParseRequests() throws Exception {
        Object config = parsePlugin("configuration");
        Field retries = config.getClass().getDeclaredField("maxRetries");
        retries.setAccessible(true);
        // With retries at zero, the failure reaches the app at once.
        retries.setInt(config, 0);
        interceptParse(chain -> {
            throw new IOException("offline");
        });
    }

    @Test
    public void olderGridAnswerArrivingLastIsDropped() throws Exception {
        // atCity is at the base, and atDevice and the device fix are both 500 km north. With a 50
        // km filter, each location shows just one of them.
        AppUser atCity = placed("city", 0, 25);
        AppUser atDevice = placed("device", 500, 25);
        AppUser me = placed("me", 0, 30);
        me.put("distanceFilter", 50);
        me.save();
        grantLocation();
        setDeviceLocation(baseLat + 500 / 111.0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.nav_nearby).performClick();
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView() != null);
        PagedQueryAdapter grid = ((NearbyUsersFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout)).queryAdapter;
        waitFor(() -> grid.getItemCount() == 1 && grid.items.get(0).getObjectId().equals(atCity.getObjectId()));

        CountDownLatch newerShown = new CountDownLatch(1);
        AtomicBoolean olderAnswered = new AtomicBoolean();
        // Queries at the base latitude are held from here on. Switching to the device location
        // then triggers a newer query that passes and shows atDevice.
        holdGridQueriesAt(baseLat, newerShown, olderAnswered);
        home.pause();
        ManualLocationActivity manual = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
        manual.findViewById(R.id.manualLocation_useDevice).performClick();
        waitFor(manual::isFinishing);
        home.resume();
        waitFor(() -> grid.getItemCount() == 1 && grid.items.get(0).getObjectId().equals(atDevice.getObjectId()));

        // The older query is released only after the newer result is showing. The test waits for
        // its answer, and a further second, so a late update would have had time to replace the
        // grid.
        newerShown.countDown();
        waitFor(olderAnswered::get);
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, grid.getItemCount());
        assertEquals(atDevice.getObjectId(), grid.items.get(0).getObjectId());
    }

    /**
     * On a device, asking for updates without the grant throws; Robolectric's LocationManager only
     * records the request.
     */
    @Test
    public void nearbyBeforeTheLocationGrantAsksForItAndStartsNoUpdates() throws Exception {
        AppUser me = signUp(uniqueName("asker"));
        me.setPrefLocationType(true);
        me.save();
        HomeActivity home = openTab(R.id.nav_nearby);
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The permission has been asked for, but no location listener may be registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void spotlightStripShowsAnAvatarPositionPastThePhotos() throws Exception {
        AppUser me = placed("me", 0, 30);
        // Avatar position 1 points past this user's single photo, and the strip must still bind
        // its first item.
        me.setAvatarPosition(1);
        me.save();
        HomeActivity home = openTab(R.id.nav_nearby);
        RecyclerView strip = home.findViewById(R.id.spotlight_rv);
        waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void matchWithAUserWithoutPhotosOpens() throws Exception {
        AppUser bare = signUp(uniqueName("bare"));
        signUp(uniqueName("me"));
        // The bare user has no photos. The match screen must still finish loading, shown by the
        // smile button getting its listener.
        Intent match = new Intent(RuntimeEnvironment.getApplication(), MutualAttractionActivity.class).putExtra("user_object", bare);
        MutualAttractionActivity screen = Robolectric.buildActivity(MutualAttractionActivity.class, match).setup().get();
        waitFor(() -> screen.sendSmileButton.hasOnClickListeners());
    }

    @Test
    public void failedRefreshAfterALoadShowsTheNoInternetMessage() throws Exception {
        placed("near", 10, 25);
        nearOnly(placed("me", 0, 30));
        HomeActivity home = openTab(R.id.nav_nearby);
        NearbyUsersFragment nearby = (NearbyUsersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitFor(() -> nearby.queryAdapter.getItemCount() == 1);

        failParseRequests();
        // The grid has loaded once, and reloading now fails. The title must show the no-internet
        // message, with the empty layout visible.
        nearby.queryAdapter.loadObjects();
        waitFor(() -> home.getString(R.string.not_internet_connection).equals(nearby.titleView.getText().toString()));
        assertEquals(View.VISIBLE, nearby.emptyLayout.getVisibility());
    }
}
