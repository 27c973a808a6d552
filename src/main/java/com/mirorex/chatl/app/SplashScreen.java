package com.mirorex.chatl.app;

import android.os.Bundle;
import android.os.Handler;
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

public class SplashScreen extends AppCompatActivity {
    public AppUser currentUser;

    /**
     * Runs after the delay, using the user read in onCreate, so a sign-in change during the wait
     * is not seen.
     */
    public void navigateNext() {
        if (currentUser != null) {
            // A user blocked by the admin is signed out and falls back to welcome.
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
            AppUtils.navigateTo(this, WelcomeActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must follow requestWindowFeature, which fails once content is set.
        setContentView(R.layout.activity_splash);

        // Get the current user on Parse.com
        currentUser = (AppUser) ParseUser.getCurrentUser();

        TimeFormatter.setDrawsSystemBarBackgrounds(this);
        TimeFormatter.clearTranslucentStatus(this);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Sets the time to wait before it goes to the next screen
        int SPLASH_TIME_OUT = 3000;

        // The Handler binds to the main looper, so navigation runs on the UI thread after 3000 ms.
        new Handler().postDelayed(this::navigateNext, SPLASH_TIME_OUT);
    }
}
