package app.chat.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.live.LiveStreamingActivity;
import com.mirorex.chatl.home.connections.FeatureActivationActivity;
import com.mirorex.chatl.home.profile.PhotoViewerActivity;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import app.chat.core.util.ActivityNavigator;
import app.chat.model.AppUser;
import app.rtm.ActivityTiming;

/**
 * Static helpers the screens share.
 */
public final class AppUtils {
    /**
     * Only one loading dialog exists at a time. It keeps the Activity it was made with until
     * hideLoading drops it.
     */
    private static Dialog loadingDialog;
    /**
     * The last list position that faded in, so a row fades in once.
     */
    public static int lastAnimatedPosition = -1;
    private AppUtils() {
    }

    /**
     * The bytes behind this URI, or null after telling the user it could not be read.
     */
    public static byte[] readBytes(Activity activity, Uri uri) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A failed open throws FileNotFoundException, an IOException. openInputStream can also
        // give null, and in.read then throws the NullPointerException caught below.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read blocks until it has at least one byte and returns -1
            // at the end, so this stops only at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            showMessage(activity, activity.getString(R.string.error_ocurred), true);
            return null;
        }
        return data.toByteArray();
    }

    /**
     * Errors stay on screen longer than information.
     */
    public static void showMessage(Activity activity, String text, boolean isError) {
        Toast.makeText(activity, text, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the screen and closes the current one, so Back does not return to it.
     */
    public static void navigateTo(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    public static void showToast(Context context, String text, boolean isError) {
        Toast.makeText(context, text, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * A message that stays until the user closes it.
     */
    public static void showAlert(Activity activity, String text, boolean isError) {
        new AlertDialog.Builder(activity)
                .setTitle(isError ? R.string.error_title : R.string.app_name)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A spinner over the screen until hideLoading; the user may dismiss it only when cancelable.
     */
    public static void showLoading(Activity activity, boolean cancelable) {
        // A dialog still showing is dismissed first, so it is not left on screen with nothing
        // pointing to it.
        hideLoading(activity);
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(new ProgressBar(activity));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void hideLoading(Activity activity) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows the user's chosen photo, or the placeholder while there is none.
     */
    public static void loadAvatar(AppUser user, ImageView view) {
        // Parse does not allow reading the fields of a user that is not fetched, so such a user
        // gets the placeholder too.
        ParseFile photo = user.isDataAvailable() ? user.getProfilePhoto() : null;
        ActivityNavigator.loadAvatar(view, photo == null ? null : photo.getUrl());
    }

    /**
     * The moment the given number of days from now.
     */
    public static Date getExpiryDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over into the next year, and negative days go back. For example, 30
        // days from the 15th of December gives the 14th of January.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static void startActivityWithExtra(Activity activity, Class<? extends Activity> target, String key, String value) {
        activity.startActivity(new Intent(activity, target).putExtra(key, value));
    }

    /**
     * Offers to spend credits on the booster: RISE_UP, ADD_EXTRA_SHOWS, GET_MORE_VISITS,
     * SHOW_IM_ONLINE or 3X_POPULAR.
     */
    public static void showCreditsDialog(Activity activity, String featureType) {
        startActivityWithExtra(activity, FeatureActivationActivity.class, FeatureActivationActivity.FEATURE_TYPE_EXTRA, featureType);
    }

    /**
     * Popularity runs from 0 to 100, in five steps of 20.
     */
    public static int getPopularityIcon(AppUser user) {
        // The order must match popularityLevel: index 0 is the lowest level and index 4 the
        // highest.
        int[] icons = {R.drawable.ic_popularity_very_low, R.drawable.ic_popularity_low, R.drawable.ic_popularity_medium,
                R.drawable.ic_popularity_high, R.drawable.ic_popularity_very_high};
        return icons[popularityLevel(user)];
    }

    public static String getPopularityText(AppUser user) {
        // The resource array needs at least five entries, in the same order as the icons.
        String[] texts = Application.getInstance().getResources().getStringArray(R.array.popularity_levels);
        return texts[popularityLevel(user)];
    }

    private static int popularityLevel(AppUser user) {
        // Integer division gives the step: 0 to 19 is 0, 45 is 2, 99 is 4. A value of 100 gives 5,
        // which is clamped to 4, and negative values clamp to 0.
        return Math.max(0, Math.min(4, user.getPopularity() / 20));
    }

    /**
     * Loads a local path or a URL into the view.
     */
    public static void loadImage(String pathOrUrl, ImageView view) {
        Glide.with(view).load(pathOrUrl).placeholder(R.drawable.avatar_placeholder).into(view);
    }

    public static String randomString(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // There are 36 characters, each equally likely. A length of 0 or less gives an empty
            // string.
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    public static void openChat(Activity activity, AppUser peer) {
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra(ChatActivity.EXTRA_USER, peer));
    }

    /**
     * A user fetched for a screen: MESSAGES opens the chat with that user.
     */
    public static void handleObjectLoaded(Activity activity, String pushType, AppUser user, ParseException e) {
        // A failed or empty lookup shows an error whatever the push type. Types other than
        // MESSAGES do nothing.
        if (e != null || user == null) {
            showMessage(activity, activity.getString(R.string.error_ocurred), true);
        } else if ("MESSAGES".equals(pushType)) {
            openChat(activity, user);
        }
    }

    public static void openActivity(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void openActivityWithExtras(Activity activity, Class<? extends Activity> target,
                                              String key1, String value1, String key2, String value2) {
        activity.startActivity(new Intent(activity, target).putExtra(key1, value1).putExtra(key2, value2));
    }

    /**
     * Opens the screen as the only one of the app.
     */
    public static void switchToActivity(Activity activity, Class<? extends Activity> target) {
        // CLEAR_TASK with NEW_TASK removes every screen of the task, so Back leaves the app.
        activity.startActivity(new Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /**
     * The user's credits, as the home toolbar shows them.
     */
    public static String getUserCounter(AppUser user) {
        return Application.getInstance().getString(R.string.credits_counter, user.getCredit());
    }

    /**
     * Users seen since this moment count as online.
     */
    public static Date getOnlineThreshold() {
        // Users last seen within AWAY_MILLIS of now count as online.
        return new Date(System.currentTimeMillis() - ActivityTiming.AWAY_MILLIS);
    }

    /**
     * A user blocked by the admin shows no photo.
     */
    public static void loadBlockedPhoto(AppUser user, ImageView view) {
        view.setImageResource(R.drawable.ic_blocked_user);
    }

    /**
     * Tints the text's start drawable, e.g. a call icon red for a missed call.
     */
    public static void setDrawableTint(TextView view, int colorRes) {
        // Every compound drawable that is set gets the tint, not only the start one. mutate stops
        // the tint from reaching other views that share the same drawable.
        for (android.graphics.drawable.Drawable drawable : view.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), ContextCompat.getColor(view.getContext(), colorRes));
            }
        }
    }

    /**
     * Whole years since the birthday.
     */
    public static int getAge(Date birthday) {
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        // The difference of years alone overcounts by one until the birthday comes.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Example: born on day 200, and today is day 150 of a year 24 later. The birthday has not
        // come yet, so the age is 24 - 1 = 23.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * The nearby tab's title: the chosen city, or "People nearby" with the device's location.
     */
    public static String getToolbarTitle(AppUser user) {
        // getLocation must not be null here. Preferring the device location, or having no city,
        // gives the generic title.
        if (user.isPrefLocationType() || user.getLocation().isEmpty()) {
            return Application.getInstance().getString(R.string.people_nearby);
        }
        return user.getLocation();
    }

    public static String formatLocation(AppUser user) {
        return user.getLocation();
    }

    /**
     * Shows the photo on the whole screen.
     */
    public static void openPhotos(Activity activity, AppUser user, ParseFile photo) {
        if (photo != null) {
            startActivityWithExtra(activity, PhotoViewerActivity.class, "imageUrl", photo.getUrl());
        }
    }

    public static void showProgress(Activity activity, boolean cancelable) {
        showLoading(activity, cancelable);
    }

    public static void hideProgress(Activity activity) {
        hideLoading(activity);
    }

    /**
     * Opens the screen with string extras given as key, value, key, value... and closes the
     * current one.
     */
    public static void navigateToWithExtras(Activity activity, Class<? extends Activity> target, String... keysAndValues) {
        Intent intent = new Intent(activity, target);
        // Pairs are read two at a time. A trailing key without a value is dropped: ("a", "1", "b")
        // adds only a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Drops the images and query results kept in memory, e.g. before signing out.
     */
    public static void clearCache() {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(Application.getInstance()).clearMemory();
        ParseQuery.clearAllCachedResults();
    }

    public static String formatDate(Date date) {
        // The format uses the device's default locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * A positive number to tell the user apart in calls.
     */
    public static int generateUid() {
        // nextInt gives 0 to MAX_VALUE - 2. Adding 1 gives 1 to MAX_VALUE - 1, so the result is
        // never 0 and never overflows.
        return 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
    }

    /**
     * The user confirmed blocking: the user joins the blocked list and the screen closes.
     */
    public static void blockUser(Activity activity, AppUser user) {
        AppUser current = AppUser.getCurrentUser();
        // addAllUnique leaves the list without a duplicate if the user is already blocked.
        current.addAllUnique("blockedUsers", Collections.singletonList(user));
        // saveEventually queues the save while offline. The screen closes without waiting for it.
        current.saveEventually();
        showMessage(activity, activity.getString(R.string.user_blocked), false);
        activity.finish();
    }

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // There is no active network info when the device has no network at all.
        return network != null && network.isConnected();
    }

    /**
     * Opens the live stream in the given role: 1 broadcasts the signed-in user.
     */
    public static void startGoLive(Activity activity, int role) {
        startGoLive(activity, role, null);
    }

    /**
     * Role 2 watches the streamer's stream.
     */
    public static void startGoLive(Activity activity, int role, AppUser streamer) {
        // For role 1 the streamer is null.
        activity.startActivity(new Intent(activity, LiveStreamingActivity.class).putExtra(LiveStreamingActivity.EXTRA_ROLE, role)
                .putExtra(LiveStreamingActivity.EXTRA_STREAMER, streamer));
    }
}
