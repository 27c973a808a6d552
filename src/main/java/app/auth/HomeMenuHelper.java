/*
 * Routes a home toolbar tap to whichever fragment fills R.id.frame_layout. It reads both the
 * screen and the page from Application's currentActivity at the moment of the tap. A tap made
 * outside HomeActivity, or on an icon the current page does not own, has no effect.
 */
package app.auth;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;

import app.chat.nearby.NearbyUsersFragment;
import app.chat.profile.ProfileFragment;
import app.chat.util.AppUtils;
import app.connections.ConnectionsFragment;

/**
 * The home screen's toolbar items: the credits counter opens the popularity screen; on the nearby
 * tab the icon opens its filters; on the profile tab the icons open settings and the editor.
 */
public final class HomeMenuHelper {
    private HomeMenuHelper() {
    }

    public static void handleMenuItem(MenuItem item) {
        // currentActivity may be null or another screen; instanceof is false for null too.
        if (!(Application.getInstance().currentActivity instanceof HomeActivity)) {
            return;
        }
        HomeActivity home = (HomeActivity) Application.getInstance().currentActivity;
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // home_icon means settings on the profile page but filters on the nearby page, so each
        // branch checks the page type as well as the id.
        if (page instanceof ProfileFragment && item.getItemId() == R.id.home_icon) {
            ((ProfileFragment) page).openSettings(home);
        } else if (page instanceof ProfileFragment && item.getItemId() == R.id.home_icon2) {
            ((ProfileFragment) page).openEditProfile(home);
        } else if (item.getItemId() == R.id.home_icon && page instanceof NearbyUsersFragment) {
            ((NearbyUsersFragment) page).showFilterDialog(home.currentUser, home);
        } else if (item.getItemId() == R.id.home_counter) {
            // Any other page, including none, opens PopularityActivity directly.
            if (page instanceof ConnectionsFragment) {
                ((ConnectionsFragment) page).openPopularity(home);
            } else {
                AppUtils.openActivity(home, PopularityActivity.class);
            }
        }
    }
}
