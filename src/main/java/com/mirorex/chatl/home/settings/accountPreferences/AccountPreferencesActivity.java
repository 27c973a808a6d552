/*
 * Presents a menu of account preference rows that open the privacy, notification and invisible
 * mode screens. Each row's click listener is a method reference to a handler that starts the
 * matching activity. The invisible mode row is gated on the current user's premium status, so
 * non-premium users are routed to the payment screen instead.
 */
package com.mirorex.chatl.home.settings.accountPreferences;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.util.AppUtils;
import app.chat.model.AppUser;

public class AccountPreferencesActivity extends AppCompatActivity {

    public LinearLayout privacyLayout, invisibleModeLayout, notificationsLayout;
    public Toolbar toolbar;
    public AppUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_preferences);

        toolbar = findViewById(R.id.toolbar);
        privacyLayout = findViewById(R.id.setting_privacy);
        notificationsLayout = findViewById(R.id.setting_notifications);
        invisibleModeLayout = findViewById(R.id.setting_invisible_mode);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.account_preference));
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Fetched once in onCreate and read only by openInvisibleMode, which expects it to be
        // non-null.
        user = (AppUser) ParseUser.getCurrentUser();

        // The handlers take a View parameter so they can be passed directly as click-listener
        // method references.
        privacyLayout.setOnClickListener(this::openPrivacySettings);
        notificationsLayout.setOnClickListener(this::openNotificationSettings);
        invisibleModeLayout.setOnClickListener(this::openInvisibleMode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through onBackPressed, which just finishes, so it returns to
        // the previous screen rather than a declared parent.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void openPrivacySettings(View view) {
        AppUtils.navigateTo(this, SettingsPrivacyActivity.class);
    }

    public void openInvisibleMode(View view) {
        // Invisible mode is premium only; others are sent to the payment screen
        if (user.isPremium()) {
            AppUtils.navigateTo(this, SettingsInvisibleModeActivity.class);
        } else {
            AppUtils.navigateToWithExtras(this, PaymentsActivity.class,
                    "PAYMENT_TYPE", "DATOO_PREMIUM",
                    "PREMIUM_TYPE", "DATOO_PREMIUM_INCOGNITO");
        }
    }

    public void openNotificationSettings(View view) {
        AppUtils.navigateTo(this, SettingsNotificationsActivity.class);
    }

}
