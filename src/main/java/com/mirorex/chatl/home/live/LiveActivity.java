/*
 * Full-screen, title-less intro screen before going live. It shows the signed-in user's avatar and
 * an agree button. The button starts streaming as broadcaster when the device reports
 * connectivity, and otherwise shows the offline message. Close and back both finish the activity.
 */
package com.mirorex.chatl.home.live;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.mirorex.chatl.R;
import com.parse.ParseUser;

import app.chat.util.AppUtils;
import app.chat.model.AppUser;

public class LiveActivity extends AppCompatActivity {

    public ImageView closeButton, avatar;
    public AppCompatButton agreeButton;
    public AppUser currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live);

        currentUser = (AppUser) ParseUser.getCurrentUser();
        closeButton = findViewById(R.id.initial_close);
        avatar = findViewById(R.id.avatar);

        agreeButton = findViewById(R.id.streamerRules_agreeButton);
        AppUtils.loadAvatar(currentUser, avatar);
        closeButton.setOnClickListener(v-> onBackPressed());

        agreeButton.setOnClickListener(v -> {
            // Only checks connectivity on the device.
            if (AppUtils.isInternetAvailable(LiveActivity.this))
                AppUtils.startGoLive(LiveActivity.this, LiveStreamingActivity.ROLE_BROADCASTER);
            else
                AppUtils.showMessage(LiveActivity.this, getString(R.string.not_internet_connection), true);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
