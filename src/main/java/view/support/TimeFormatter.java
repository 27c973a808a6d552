package view.support;

import android.app.Activity;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.mirorex.chatl.app.Application;
import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.Map;

import app.chat.model.AppUser;

/**
 * Static helpers the screens share: time labels, system bars and pushes to other users.
 */
public final class TimeFormatter {
    /**
     * Static helpers only; no instances.
     */
    private TimeFormatter() {
    }

    /**
     * Lets the window draw the system bars' backgrounds, which setStatusBarColor needs.
     */
    public static void setDrawsSystemBarBackgrounds(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * A translucent status bar would show the content under it instead of the colour.
     */
    public static void clearTranslucentStatus(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * colorRes is a colour resource id, not a colour value.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Dark status bar icons, readable on a light status bar colour.
     */
    public static void setLightStatusBar(Activity activity) {
        // The light status bar flag exists from API 23; older versions keep their light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A message's time: the time of day today, with the date before.
     */
    public static String getMessageTime(long millis) {
        // Flags are combined with bitwise or. Outside today, the date with an abbreviated month is
        // added.
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(millis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        // Uses the application context, so it works without an activity. The device's locale and
        // 12/24-hour setting shape the text.
        return DateUtils.formatDateTime(Application.getInstance(), millis, flags);
    }

    /**
     * How long ago, e.g. "5 minutes ago".
     */
    public static String getRelativeTime(long millis) {
        // Nothing finer than minutes is shown.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A call's date and time.
     */
    public static String getCallTime(long millis) {
        return DateUtils.formatDateTime(Application.getInstance(), millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Tells the other user, through the backend's "sendPush" function, what this user did:
     * MESSAGES, VISITOR, FAVORITED_YOU, LIKED_YOU, MATCHES or DATOO_LIVE, with an optional text.
     */
    public static void sendPush(AppUser from, AppUser to, String type, String text) {
        Map<String, Object> params = new HashMap<>();
        // to must already be saved, or its object id is null.
        params.put("toUserId", to.getObjectId());
        params.put("type", type);
        params.put("senderName", from.getName());
        params.put("alert", text);
        // Runs in the background, and a failure only reaches the log; the caller is never told
        // whether the push went out.
        ParseCloud.callFunctionInBackground("sendPush", params, (result, e) -> {
            if (e != null) {
                Log.w("TimeFormatter", "push not sent", e);
            }
        });
    }
}
