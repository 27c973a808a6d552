/*
 * Shows one detailed version line with the same toolbar and status-bar styling as the other
 * settings screens; back and the up arrow both finish the activity.
 */
package com.mirorex.chatl.home.settings.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

public class AboutAppActivity extends AppCompatActivity {
    public Toolbar toolbar;

    public TextView versionText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        toolbar = findViewById(R.id.toolbar);
        versionText = findViewById(R.id.version);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.about_settings));
        getSupportActionBar().setElevation(4); // Elevation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Fills three placeholders with the version name, the numeric build code and the build
        // type, giving a line of the form v<name> (<code>) android_<type>. The version name
        // repeats the literal in AboutActivity, so keep the two in step.
        versionText.setText(String.format("v%s (%s) android_%s",
                "2.3.26",
                20326,
                "release"));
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
}
