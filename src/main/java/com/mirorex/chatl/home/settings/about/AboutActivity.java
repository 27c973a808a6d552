/*
 * About screen. onCreate shows a heading built from two string resources and a fixed version
 * label, then wires three rows to further screens. The terms and privacy rows open WebUrlsActivity
 * with their page address under the "WEB_URL_TYPE" extra, and that address must match a case in
 * WebUrlsActivity's title switch exactly. The third row opens AboutAppActivity.
 */
package com.mirorex.chatl.home.settings.about;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.settings.WebUrlsActivity;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

import app.chat.core.util.ActivityNavigator;

public class AboutActivity extends AppCompatActivity {
    public Toolbar toolbar;

    public LinearLayout termsLayout, privacyPolicyLayout, aboutSettingsLayout;
    public TextView aboutAppText, versionText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        toolbar = findViewById(R.id.toolbar);
        aboutAppText = findViewById(R.id.about_app);
        versionText = findViewById(R.id.app_version);

        termsLayout = findViewById(R.id.terms_and_conditions);
        privacyPolicyLayout = findViewById(R.id.privacy_policy);
        aboutSettingsLayout = findViewById(R.id.about_settings);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.about_settings));
        getSupportActionBar().setElevation(4); // Elevation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Joins two strings with a space, for example "About" and "MiroRex" give "About
        // MiroRex".
        aboutAppText.setText(String.format("%s %s",
                getString(R.string.about_settings),
                getString(R.string.app_name)));

        // The version is a hard-coded literal, and AboutAppActivity repeats the same value, so
        // both need changing together; the format only adds a leading "v".
        versionText.setText(String.format("v%s", "2.3.26"));

        termsLayout.setOnClickListener(this::onTermsClick);
        privacyPolicyLayout.setOnClickListener(this::onPrivacyPolicyClick);
        aboutSettingsLayout.setOnClickListener(this::onAboutSettingsClick);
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

    public void onTermsClick(View v) {
        // This address must stay identical to the matching case in WebUrlsActivity for the terms
        // title to appear; the privacy row below follows the same rule.
        ActivityNavigator.openActivityWithExtra(this, WebUrlsActivity.class, "WEB_URL_TYPE", "https://webapp.example/terms/");
    }

    public void onPrivacyPolicyClick(View v) {
        ActivityNavigator.openActivityWithExtra(this, WebUrlsActivity.class, "WEB_URL_TYPE", "https://webapp.example/privacy-policy/");
    }

    public void onAboutSettingsClick(View v) {
        ActivityNavigator.openActivity(this, AboutAppActivity.class);
    }
}
