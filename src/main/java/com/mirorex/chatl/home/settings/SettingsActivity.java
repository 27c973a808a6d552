/*
 * Settings hub for the signed-in user. onCreate binds each settings row, shows the account email,
 * and dims the blocked-users row when that list is empty. Each row's click listener is a method
 * reference to a handler that opens one further screen through ActivityNavigator. The help row
 * reuses WebUrlsActivity, passing the page address under the "WEB_URL_TYPE" extra that
 * WebUrlsActivity reads for both its title and its page.
 */
package com.mirorex.chatl.home.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.settings.about.AboutActivity;
import com.mirorex.chatl.home.settings.account.AccountActivity;
import com.mirorex.chatl.home.settings.accountPreferences.AccountPreferencesActivity;
import com.mirorex.chatl.home.settings.basicInfo.BasicInfoActivity;
import com.parse.ParseUser;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

import app.chat.core.util.ActivityNavigator;
import app.chat.model.AppUser;

public class SettingsActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AppUser user;

    public LinearLayout basicInfoLayout, accountLayout, accountPreferenceLayout,
            helpCenterLayout, aboutLayout, blockedUsersLayout;
    public TextView emailText, blockedUsersText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = findViewById(R.id.toolbar);
        emailText = findViewById(R.id.account_email);

        basicInfoLayout = findViewById(R.id.basic_info);
        accountLayout = findViewById(R.id.account);
        accountPreferenceLayout = findViewById(R.id.account_preference);
        helpCenterLayout = findViewById(R.id.help_center);
        aboutLayout = findViewById(R.id.about);
        blockedUsersLayout = findViewById(R.id.blocked_users);
        blockedUsersText = findViewById(R.id.blocked_users_text);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.Settings));
        getSupportActionBar().setElevation(4); // Elevation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // With no signed-in user, the email and blocked-users setup is skipped and the rows keep
        // the state the layout gives them.
        user = (AppUser) ParseUser.getCurrentUser();
        if (user != null) {
            // An empty address hides the email line entirely instead of showing blank text.
            if (!user.getEmailAddress().isEmpty()) {
                emailText.setText(user.getEmailAddress());
            } else {
                emailText.setVisibility(View.GONE);
            }

            // A disabled view does not pass touch clicks to the listener set below, so
            // BlockedUsersActivity opens only when there is at least one blocked user. The gray
            // text marks that state. The check runs once here, since onResume is empty.
            if (user.getBlockedUsers() != null && user.getBlockedUsers().size() > 0) {
                blockedUsersLayout.setEnabled(true);
                blockedUsersText.setTextColor(getResources().getColor(R.color.black));
            } else {
                blockedUsersLayout.setEnabled(false);
                blockedUsersText.setTextColor(getResources().getColor(R.color.gray_24));
            }
        }

        // Listeners are attached whether or not a user is signed in, and every handler ignores its
        // View argument.
        basicInfoLayout.setOnClickListener(this::onBasicInfoClick);
        accountLayout.setOnClickListener(this::onAccountClick);
        accountPreferenceLayout.setOnClickListener(this::onAccountPreferenceClick);
        helpCenterLayout.setOnClickListener(this::onHelpCenterClick);
        aboutLayout.setOnClickListener(this::onAboutClick);
        blockedUsersLayout.setOnClickListener(this::onBlockedUsersClick);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onBasicInfoClick(View v) {
        ActivityNavigator.openActivity(this, BasicInfoActivity.class);
    }

    public void onAccountClick(View v) {
        ActivityNavigator.openActivity(this, AccountActivity.class);
    }

    public void onAccountPreferenceClick(View v) {
        ActivityNavigator.openActivity(this, AccountPreferencesActivity.class);
    }

    public void onHelpCenterClick(View v) {
        // This extra value must match one of the cases in the WebUrlsActivity title switch
        // exactly, or the help title is not set.
        ActivityNavigator.openActivityWithExtra(this, WebUrlsActivity.class, "WEB_URL_TYPE", "https://webapp.example/help/");
    }

    public void onAboutClick(View v) {
        ActivityNavigator.openActivity(this, AboutActivity.class);
    }

    public void onBlockedUsersClick(View v) {
        ActivityNavigator.openActivity(this, BlockedUsersActivity.class);
    }
}
