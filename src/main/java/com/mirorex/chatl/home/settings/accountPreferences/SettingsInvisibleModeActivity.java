/*
 * Shows three switches that mirror three boolean privacy fields on the current Parse user. The
 * switches are first set from the stored values, then listeners are attached. Flipping a switch
 * writes the new value through the matching AppUser setter and queues saveEventually, which the
 * Parse SDK keeps retrying until the server can be reached. No result is reported back to the
 * screen.
 */
package com.mirorex.chatl.home.settings.accountPreferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.model.AppUser;

public class SettingsInvisibleModeActivity extends AppCompatActivity {

    public SwitchCompat almostInvisibleSwitch, cloakedInvisibilitySwitch, hidePremiumStatusSwitch;
    public Toolbar toolbar;
    public AppUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_invisible_mode);

        toolbar = findViewById(R.id.toolbar);
        almostInvisibleSwitch = findViewById(R.id.almost_invisible);
        cloakedInvisibilitySwitch = findViewById(R.id.cloaked_invisibility);
        hidePremiumStatusSwitch = findViewById(R.id.hide_premium_status);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setting_invisible_mode));
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);


        user = (AppUser) ParseUser.getCurrentUser();

        // A field that was never stored reads as false, so its switch starts unchecked. With no
        // user logged in, every switch keeps its layout default.
        if (user != null) {
            if (user.getBoolean("privacyAlmostInvisible")) {
                almostInvisibleSwitch.setChecked(true);
            } else {
                almostInvisibleSwitch.setChecked(false);
            }

            if (user.getBoolean("privacyCloakedInvisibility")) {
                cloakedInvisibilitySwitch.setChecked(true);
            } else {
                cloakedInvisibilitySwitch.setChecked(false);
            }

            if (user.getBoolean("privacyHidePremiumStatus")) {
                hidePremiumStatusSwitch.setChecked(true);
            } else {
                hidePremiumStatusSwitch.setChecked(false);
            }
        }

        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state does not trigger any writes.
        almostInvisibleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPrivacyAlmostInvisible(true);
                // saveEventually queues the change without a callback. A failed save is not shown
                // to the user, and the switch keeps its new position.
                user.saveEventually();
            } else {
                user.setPrivacyAlmostInvisible(false);
                user.saveEventually();
            }
        });

        cloakedInvisibilitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPrivacyCloakedInvisibility(true);
                user.saveEventually();
            } else {
                user.setPrivacyCloakedInvisibility(false);
                user.saveEventually();
            }
        });

        hidePremiumStatusSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPrivacyHidePremiumStatus(true);
                user.saveEventually();
            } else {
                user.setPrivacyHidePremiumStatus(false);
                user.saveEventually();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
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
}
