/*
 * Shows six switches, one per push-notification category, each backed by a boolean field on the
 * current Parse user. Each stored flag means the category is turned off. For example, pushMatches
 * true shows matchesSwitch off, and turning matchesSwitch on calls setPushMatches(false). States
 * are loaded first and listeners attached afterwards, and every change is queued with
 * saveEventually without waiting for a result.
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

public class SettingsNotificationsActivity extends AppCompatActivity {

    public SwitchCompat datooLiveSwitch, favoritedYouSwitch, profileVisitorSwitch, likedYouSwitch, matchesSwitch,
            messagesSwitch;
    public Toolbar toolbar;
    public AppUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);

        toolbar = findViewById(R.id.toolbar);
        messagesSwitch = findViewById(R.id.noti_messages);
        matchesSwitch = findViewById(R.id.noti_matches);
        likedYouSwitch = findViewById(R.id.noti_liked_you);
        profileVisitorSwitch = findViewById(R.id.noti_profile_visitor);
        favoritedYouSwitch = findViewById(R.id.noti_favorited_you);
        datooLiveSwitch = findViewById(R.id.noti_datoo_live);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setting_notifications));
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);


        user = (AppUser) ParseUser.getCurrentUser();

        // Each stored push flag is the inverse of its switch state
        if (user != null) {
            // A missing field reads as false, so the switch starts on. A user with no stored push
            // fields therefore sees every category enabled.
            if (!user.getBoolean("pushMessages")) {
                messagesSwitch.setChecked(true);
            } else {
                messagesSwitch.setChecked(false);
            }

            if (!user.getBoolean("pushMatches")) {
                matchesSwitch.setChecked(true);
            } else {
                matchesSwitch.setChecked(false);
            }

            if (!user.getBoolean("pushLikedYou")) {
                likedYouSwitch.setChecked(true);
            } else {
                likedYouSwitch.setChecked(false);
            }

            if (!user.getBoolean("pushProfileVisitor")) {
                profileVisitorSwitch.setChecked(true);
            } else {
                profileVisitorSwitch.setChecked(false);
            }

            if (!user.getBoolean("pushFavoritedYou")) {
                favoritedYouSwitch.setChecked(true);
            } else {
                favoritedYouSwitch.setChecked(false);
            }

            if (!user.getBoolean("pushLive")) {
                datooLiveSwitch.setChecked(true);
            } else {
                datooLiveSwitch.setChecked(false);
            }
        }

        // These listeners are attached after all the initial setChecked calls, so loading the
        // saved state does not write anything back.
        messagesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // A checked switch stores false. Unchecking messagesSwitch stores true, which the
                // loading code above reads back as off.
                user.setPushMessages(false);
                user.saveEventually();
            } else {
                user.setPushMessages(true);
                user.saveEventually();
            }
        });

        matchesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPushMatches(false);
                user.saveEventually();
            } else {
                user.setPushMatches(true);
                user.saveEventually();
            }
        });

        likedYouSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPushLikedYou(false);
                user.saveEventually();
            } else {
                user.setPushLikedYou(true);
                user.saveEventually();
            }
        });

        profileVisitorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPushProfileVisitor(false);
                user.saveEventually();
            } else {
                user.setPushProfileVisitor(true);
                user.saveEventually();
            }
        });

        favoritedYouSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPushFavoritedYou(false);
                user.saveEventually();
            } else {
                user.setPushFavoritedYou(true);
                user.saveEventually();
            }
        });

        // datooLiveSwitch follows the same inverted mapping, backed by pushLive and written
        // through setPushLive.
        datooLiveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user.setPushLive(false);
                user.saveEventually();
            } else {
                user.setPushLive(true);
                user.saveEventually();
            }
        });





    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed, which finishes this screen.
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
