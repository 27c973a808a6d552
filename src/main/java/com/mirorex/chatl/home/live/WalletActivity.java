/*
 * Live-streaming stats for the signed-in user. Followers, viewers, tokens and stream counts are
 * read from the cached user object, and a button goes live when the device is online. Afterwards a
 * background count of Follow rows pointing at the user replaces live_followers_counter, saves it
 * in the background and updates the followers text. If the count fails, the cached value stays on
 * screen.
 */
package com.mirorex.chatl.home.live;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.util.AppUtils;
import app.chat.model.Follow;
import app.chat.model.AppUser;

public class WalletActivity extends AppCompatActivity {

    public TextView streamsText, viewersText, followersText, tokensText;
    public AppCompatButton goLiveButton;
    public AppUser currentUser;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        toolbar = findViewById(R.id.toolbar);

        tokensText = findViewById(R.id.tokens);
        followersText = findViewById(R.id.stats_followers);
        viewersText = findViewById(R.id.stats_viewers);
        streamsText = findViewById(R.id.stats_streams);
        goLiveButton = findViewById(R.id.streamingList_goLiveButton);

        currentUser = (AppUser) ParseUser.getCurrentUser();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // The cached counter is shown at once so the field is not blank while the count runs.
        followersText.setText(String.valueOf(currentUser.getInt("live_followers_counter")));

        // A missing live_viewers list shows as 0; otherwise the viewer count is the size of the
        // list.
        if (currentUser.getList("live_viewers") != null)
            viewersText.setText(String.valueOf(currentUser.getList("live_viewers").size()));
        else
            viewersText.setText(String.valueOf(0));

        tokensText.setText(String.valueOf(currentUser.getInt("tokens")));
        streamsText.setText(String.valueOf(currentUser.getInt("live_stream_counter")));
        // Tapping the stream count opens the LiveActivity intro screen.
        streamsText.setOnClickListener(v -> AppUtils.openActivity(WalletActivity.this, LiveActivity.class));

        goLiveButton.setOnClickListener(v -> {
            if (AppUtils.isInternetAvailable(WalletActivity.this))
                AppUtils.startGoLive(WalletActivity.this, LiveStreamingActivity.ROLE_BROADCASTER);
            else
                AppUtils.showMessage(WalletActivity.this, getString(R.string.not_internet_connection), true);
        });

        ParseQuery<Follow> query = Follow.getQuery();
        query.whereEqualTo("to_author", currentUser);
        // Followers are counted as Follow rows whose "to_author" is the current user.
        query.countInBackground(this::onFollowersCounted);
    }

    /**
     * num is only used when error is null; a failed count changes nothing.
     */
    public void onFollowersCounted(int num, ParseException error){
        if (error == null){
            // put comes before the refresh because refreshFollowersText reads the value back from
            // currentUser rather than from num.
            currentUser.put("live_followers_counter", num);
            currentUser.saveInBackground();
            // runOnUiThread keeps the TextView update on the main thread, whichever thread
            // delivers the callback.
            runOnUiThread(this::refreshFollowersText);
        }
    }

    public void refreshFollowersText(){
        followersText.setText(String.valueOf(currentUser.getInt("live_followers_counter")));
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
