package com.mirorex.chatl.app;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mirorex.chatl.R;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.home.HomeActivity;
import com.parse.ParseUser;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

import app.chat.util.AppUtils;
import app.chat.model.AppUser;

/**
 * Routes to home or welcome based on the stored session and shows no screen of its own.
 */
public class DispatchActivity extends AppCompatActivity {

    public AppUser currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get the current user data on Parse.com
        currentUser = (AppUser) ParseUser.getCurrentUser();

        // Runs before the routing below, so it applies even though this screen sets no layout.
        TimeFormatter.setDrawsSystemBarBackgrounds(this);
        TimeFormatter.clearTranslucentStatus(this);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Check if we have a real user
        if (currentUser != null) {
            // A user blocked by the admin is shown the message, signed out and returned to the
            // welcome screen.
            if (currentUser.isBlockedByAdmin()) {
                AppUtils.showMessage(this, getString(R.string.user_blocked_by_admin), true);
                ParseUser.logOut();
                // Take them back to the welcome screen
                AppUtils.navigateTo(this, WelcomeActivity.class);
            } else {
                // Go to the home activity
                AppUtils.navigateTo(this, HomeActivity.class);
            }
        } else {
            // Go to the welcome activity
            AppUtils.navigateTo(this, WelcomeActivity.class);
        }
    }
}
