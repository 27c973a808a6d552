/*
 * Shows the signed-in user's tabs by replacing the fragment in R.id.frame_layout, starting on
 * connections, and keeps the current one in currentFragment so a push does not stack a second
 * connections page. On creation it refreshes the cached user, signs into call signalling through
 * Application, and handles any push extras in the launching intent; later intents arrive through
 * onNewIntent. Tabs call updatePage, setupToolbar or setToolbarIcons to set the toolbar's title,
 * counter item and two icon items.
 */
package com.mirorex.chatl.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.home.live.WalletActivity;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Date;

import app.auth.HomeMenuListener;
import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.chat.util.ObjectLoadCallback;
import app.chat.nearby.NearbyUsersFragment;
import app.chat.profile.ProfileFragment;
import app.connections.ConnectionsFragment;
import app.permissions.core.PermissionManager;
import app.ui.location.EncountersController;
import app.ui.HomeLoadCallback;

/**
 * The signed-in screen: the tab shown in R.id.frame_layout (nearby, encounters, connections,
 * profile), under a toolbar that each tab sets up for itself; its live entry opens the wallet. A
 * push opens it with extras user_to_id and extra_type.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Extra keys a push intent carries: the peer's objectId and the push type.
     */
    public static final String EXTRA_USER_TO_ID = "user_to_id";
    public static final String EXTRA_TYPE = "extra_type";

    public Toolbar toolbar;
    public AppUser currentUser;
    /**
     * The fragment last passed to showFragment; openFromPush tests it to skip reopening
     * connections.
     */
    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(HomeMenuListener.INSTANCE);

        currentUser = AppUser.getCurrentUser();
        // Refreshes the cached user from the server in the background; until then currentUser
        // holds the locally cached copy.
        currentUser.fetchInBackground(new HomeLoadCallback(this));
        // Signs in to call signalling with the user's objectId so invitations to them arrive.
        Application.getInstance().loginRtm(currentUser);
        BottomNavigationView navigation = findViewById(R.id.home_navigation);
        // Checks the connections item so the bar matches the fragment shown below in onCreate.
        navigation.getMenu().findItem(R.id.nav_connections).setChecked(true);
        // Every selection builds a new fragment, so a tab's state is not kept when switching back.
        navigation.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_nearby) {
                showFragment(new NearbyUsersFragment());
            } else if (item.getItemId() == R.id.nav_encounters) {
                showFragment(new EncountersController());
            } else if (item.getItemId() == R.id.nav_profile) {
                showFragment(new ProfileFragment());
            } else if (item.getItemId() == R.id.nav_live) {
                AppUtils.openActivity(this, WalletActivity.class);
                // Returning false leaves the previous tab highlighted, since live opens a separate
                // screen instead of a tab.
                return false;
            } else {
                // Any other item, nav_connections included, shows connections.
                showFragment(new ConnectionsFragment());
            }
            return true;
        });
        showFragment(new ConnectionsFragment());
        openFromPush(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the shared PermissionManager, which handles requests made from this
        // screen's tabs.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromPush(intent);
    }

    public void showFragment(Fragment fragment) {
        currentFragment = fragment;
        // Replace removes the previous tab's fragment, so only one tab lives in the frame at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }

    /**
     * MESSAGES opens the chat with the sender; VISITOR, FAVORITED_YOU and MATCHES the connections.
     */
    public void openFromPush(Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        String userId = intent.getStringExtra(EXTRA_USER_TO_ID);
        // A message push needs the sender's id; the sender is loaded in the background before the
        // chat can open.
        if ("MESSAGES".equals(type) && userId != null) {
            AppUser.getUserQuery().getInBackground(userId, new ObjectLoadCallback(this, type));
        } else if (("VISITOR".equals(type) || "FAVORITED_YOU".equals(type) || "MATCHES".equals(type))
                && !(currentFragment instanceof ConnectionsFragment)) {
            showFragment(new ConnectionsFragment());
        }
    }

    /**
     * The fresh user: seen online now. A session the server no longer knows signs out.
     */
    public void onUserLoaded(AppUser user, ParseException e) {
        // Only an invalid session signs out and returns to the welcome screen; other errors keep
        // the cached user.
        if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            ParseUser.logOut();
            AppUtils.navigateTo(this, WelcomeActivity.class);
        } else if (user != null) {
            // Keeps the fetched copy and marks the user online now, saving without waiting for the
            // result.
            currentUser = user;
            user.setLastOnline(new Date());
            user.saveInBackground();
        }
    }

    /**
     * For the connections page: its title, the user's counter, and an icon when iconRes is not 0.
     */
    public void updatePage(String counter, int iconRes, String page) {
        // setupToolbar hides the counter, so it must run before the counter is set and shown
        // again.
        setupToolbar(getString(R.string.connections_title), iconRes, page);
        MenuItem counterItem = toolbar.getMenu().findItem(R.id.home_counter);
        counterItem.setTitle(counter);
        counterItem.setVisible(true);
    }

    /**
     * A page's title and, when iconRes is not 0, its icon.
     */
    public void setupToolbar(String title, int iconRes, String page) {
        toolbar.setTitle(title);
        // Hidden on every page by default so the connections count does not linger on other tabs.
        toolbar.getMenu().findItem(R.id.home_counter).setVisible(false);
        showIcon(R.id.home_icon, iconRes);
        // The second icon is hidden by default; setToolbarIcons shows it again after this call.
        showIcon(R.id.home_icon2, 0);
    }

    /**
     * A page with two icons, e.g. settings and edit on the own profile.
     */
    public void setToolbarIcons(int leftIconRes, int rightIconRes, String page) {
        // Pages with two icons take the app's name as their title.
        setupToolbar(getString(R.string.app_name), leftIconRes, page);
        showIcon(R.id.home_icon2, rightIconRes);
    }

    /**
     * An iconRes of 0 hides the item and keeps its previous icon; any other value shows the item
     * with that icon.
     */
    private void showIcon(int itemId, int iconRes) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        item.setVisible(iconRes != 0);
        if (iconRes != 0) {
            item.setIcon(iconRes);
        }
    }
}
