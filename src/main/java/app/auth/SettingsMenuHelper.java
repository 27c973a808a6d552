package app.auth;

import android.app.Activity;
import android.view.MenuItem;

import com.mirorex.chatl.app.Application;

/**
 * The settings screens' toolbar items: the up arrow closes the screen on top.
 */
public final class SettingsMenuHelper {
    private SettingsMenuHelper() {
    }

    public static void handleMenuItem(MenuItem item) {
        Activity activity = Application.getInstance().currentActivity;
        // Only the up arrow acts; when there is no current activity, there is nothing to close.
        if (item.getItemId() == android.R.id.home && activity != null) {
            activity.finish();
        }
    }
}
