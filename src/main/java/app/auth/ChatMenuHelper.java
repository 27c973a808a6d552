package app.auth;

import android.view.MenuItem;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;

import app.chat.util.AppUtils;
import app.connections.ConnectionsFragment;

/**
 * The home screen's toolbar items: the credits counter opens the popularity screen.
 */
public final class ChatMenuHelper {
    private ChatMenuHelper() {
    }

    public static void handleMenuItem(MenuItem item) {
        if (!(Application.getInstance().currentActivity instanceof HomeActivity)) {
            return;
        }
        HomeActivity home = (HomeActivity) Application.getInstance().currentActivity;
        if (item.getItemId() == R.id.home_counter) {
            if (home.currentFragment instanceof ConnectionsFragment) {
                ((ConnectionsFragment) home.currentFragment).openPopularity(home);
            } else {
                AppUtils.openActivity(home, PopularityActivity.class);
            }
        }
    }
}
