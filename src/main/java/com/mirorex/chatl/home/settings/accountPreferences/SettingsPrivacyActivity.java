/*
 * Shows two privacy switches backed by the current Parse user. Despite their names, a checked
 * switch means the item is hidden. It is loaded from isDistanceHidden and isOnlineStatusHidden,
 * and checking it calls setPrivacyShowDistance(false) or setPrivacyShowOnlineStatus(false). Each
 * change is queued with saveEventually without a callback.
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

public class SettingsPrivacyActivity extends AppCompatActivity {

    public SwitchCompat showDistanceSwitch, showOnlineSwitch;
    public Toolbar toolbar;
    public AppUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_privacy);

        toolbar = findViewById(R.id.toolbar);
        showDistanceSwitch = findViewById(R.id.show_distance);
        showOnlineSwitch = findViewById(R.id.show_online);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setting_privacy));
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);


        user = (AppUser) ParseUser.getCurrentUser();

        if (user != null) {
            // A checked switch means distance is hidden. For example, if isDistanceHidden returns
            // true the switch starts checked, and unchecking it calls
            // setPrivacyShowDistance(true).
            if (user.isDistanceHidden()) {
                showDistanceSwitch.setChecked(true);
            } else {
                showDistanceSwitch.setChecked(false);
            }
            if (user.isOnlineStatusHidden()) {
                showOnlineSwitch.setChecked(true);
            } else {
                showOnlineSwitch.setChecked(false);
            }
        }

        // Attached after the initial state is applied, so loading does not queue a save.
        showDistanceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPrivacyShowDistance(false);
                user.saveEventually();
            } else {
                user.setPrivacyShowDistance(true);
                user.saveEventually();
            }
        });

        // The online switch uses the same inverted mapping: checked stores show-online as false.
        showOnlineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPrivacyShowOnlineStatus(false);
                user.saveEventually();
            } else {
                user.setPrivacyShowOnlineStatus(true);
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
        // Only calls super. The switch states are not refreshed on return to this screen.
        super.onResume();
    }
}
