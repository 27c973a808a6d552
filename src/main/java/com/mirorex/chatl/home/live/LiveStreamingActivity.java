/*
 * Hosts a live stream on a channel named after the streamer. The broadcaster, also the role used
 * when no role extra is given, joins the channel, saves a Streaming row marked live and counts one
 * more stream on the profile. A viewer joins the same channel, tells the backend through
 * "watchLive" and loads the gifts, cheapest first, into two lists. Sending a gift goes through the
 * backend's "sendGift"; on success the gift's animation plays and the user is fetched again.
 * onDestroy leaves the channel and marks a saved stream as no longer live.
 */
package com.mirorex.chatl.home.live;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.adapter.FooterLiveGiftAdapter;
import app.chat.adapter.LiveGiftAdapter;
import app.chat.model.AppUser;
import app.chat.model.Gift;
import app.chat.util.AppUtils;
import app.live.callback.LiveResultCallback;
import app.live.callback.LiveSaveCallback;

/**
 * A live stream on the RTC engine. The broadcaster (role 1) goes live and the stream is saved;
 * a viewer (role 2, extra "streamer") is counted among the streamer's viewers, watches and sends gifts, paid in credits that the streamer
 * receives as tokens through the backend's "sendGift".
 */
public class LiveStreamingActivity extends AppCompatActivity {
    public static final String EXTRA_ROLE = "role";
    public static final String EXTRA_STREAMER = "streamer";
    public static final int ROLE_BROADCASTER = 1;

    public AppUser currentUser;
    public AppUser streamer;
    public int role;
    public ParseObject stream;
    public final List<Gift> gifts = new ArrayList<>();
    public LiveGiftAdapter giftAdapter;
    public FooterLiveGiftAdapter footerGiftAdapter;
    public TextView statusText;
    public LottieAnimationView giftAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);
        currentUser = AppUser.getCurrentUser();
        role = getIntent().getIntExtra(EXTRA_ROLE, ROLE_BROADCASTER);
        // A viewer needs the streamer extra because the channel name and all gift requests come
        // from it.
        streamer = role == ROLE_BROADCASTER ? currentUser : getIntent().getParcelableExtra(EXTRA_STREAMER);
        ((TextView) findViewById(R.id.live_streamer)).setText(streamer.getFullName());
        statusText = findViewById(R.id.live_status);
        giftAnimation = findViewById(R.id.live_gift_animation);
        findViewById(R.id.live_close).setOnClickListener(v -> finish());

        giftAdapter = new LiveGiftAdapter(this, gifts);
        RecyclerView giftList = findViewById(R.id.live_gifts);
        giftList.setLayoutManager(new GridLayoutManager(this, 4));
        giftList.setAdapter(giftAdapter);
        footerGiftAdapter = new FooterLiveGiftAdapter(this, gifts);
        RecyclerView footer = findViewById(R.id.live_footer_gifts);
        footer.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        footer.setAdapter(footerGiftAdapter);

        // Both sides build the name from the streamer's id, for example "live-u1", so they meet on
        // the same channel.
        String channel = "live-" + streamer.getObjectId();
        Application.getInstance().getComponent().rtcEngine.joinChannel(null, channel, "", 0);
        if (role == ROLE_BROADCASTER) {
            // The broadcaster cannot send gifts, so both gift lists stay hidden.
            giftList.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            statusText.setText(R.string.live_starting);
            stream = new ParseObject("Streaming");
            stream.put("author", currentUser);
            stream.put("channel", channel);
            stream.put("live", true);
            stream.saveInBackground(new LiveSaveCallback(this));
            // Parse's increment adds to the counter on the server instead of writing over it.
            currentUser.increment("live_stream_counter");
            currentUser.saveInBackground();
        } else {
            statusText.setText(R.string.live_watching);
            ParseCloud.callFunctionInBackground("watchLive", Collections.singletonMap("streamerId", streamer.getObjectId()),
                    (result, e) -> {
                        // A failure is only logged. Watching goes on regardless.
                        if (e != null) {
                            Log.w("LiveStreamingActivity", "viewer not counted", e);
                        }
                    });
            // Both adapters share the gifts list, so one reload feeds both lists.
            Gift.getQuery().orderByAscending("Credits").findInBackground((list, e) -> {
                if (e == null) {
                    gifts.clear();
                    gifts.addAll(list);
                    giftAdapter.notifyDataSetChanged();
                    footerGiftAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs after the broadcaster's Streaming row is saved. On failure the screen closes, and
     * because the row was never saved, onDestroy does not try to update it.
     */
    public void onStreamSaved(ParseException e) {
        if (e == null) {
            statusText.setText(R.string.live_on_air);
        } else {
            AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
            finish();
        }
    }

    public void sendGift(Gift gift) {
        Map<String, Object> params = new HashMap<>();
        params.put("giftId", gift.getObjectId());
        params.put("streamerId", streamer.getObjectId());
        ParseCloud.callFunctionInBackground("sendGift", params, new LiveResultCallback(this, gift));
    }

    /**
     * The backend took the gift's price from the sender: its animation plays.
     */
    public void onGiftResult(Gift gift, String result, ParseException e) {
        if (e != null) {
            AppUtils.showMessage(this, e.getMessage(), true);
            return;
        }
        giftAnimation.setVisibility(View.VISIBLE);
        // The animation is loaded from the gift file's URL.
        giftAnimation.setAnimationFromUrl(gift.getFile().getUrl());
        giftAnimation.playAnimation();
        // Reloads the user so that the credits held locally match what the backend charged.
        currentUser.fetchInBackground();
        AppUtils.showMessage(this, getString(R.string.live_gift_sent), false);
    }

    @Override
    protected void onDestroy() {
        Application.getInstance().getComponent().rtcEngine.leaveChannel();
        // Only a saved row (one with an id) is marked as no longer live.
        if (stream != null && stream.getObjectId() != null) {
            stream.put("live", false);
            stream.saveInBackground();
        }
        super.onDestroy();
    }
}
