package app.chat.core.util;

import android.app.Activity;

import app.chat.util.AppUtils;

/**
 * Opens screens for the settings screens.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void openActivity(Activity activity, Class<? extends Activity> target) {
        AppUtils.openActivity(activity, target);
    }

    public static void openActivityWithExtra(Activity activity, Class<? extends Activity> target, String key, String value) {
        AppUtils.startActivityWithExtra(activity, target, key, value);
    }
}
