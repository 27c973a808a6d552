/*
 * These tests cover live streaming: the wallet's counters, the rules screen that starts a
 * broadcast, and a viewer who watches from a profile and sends a gift. fresh refetches a user from
 * the server, so the checks see what other code saved there rather than the local copy. Users are
 * switched with logOut, signUp and logIn, so each screen acts as the user currently signed in.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mirorex.chatl.home.live.LiveActivity;
import com.mirorex.chatl.home.live.LiveStreamingActivity;
import com.mirorex.chatl.home.live.WalletActivity;
import com.mirorex.chatl.home.profile.UserProfileActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import app.chat.model.AppUser;
import app.chat.model.Follow;

public class LiveTest extends BackendTestSupport {

    private static AppUser fresh(AppUser user) throws Exception {
        return AppUser.getUserQuery().get(user.getObjectId());
    }

    @Test
    public void walletShowsTheCountersAndCountsFollowers() throws Exception {
        AppUser fan = signUp(uniqueName("fan"));
        // Logging the fan out makes the streamer signed up next the current user, and so the user
        // the wallet loads.
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("streamer"));
        me.put("tokens", 7);
        me.put("live_stream_counter", 2);
        // The viewers list holds two ids, and the wallet shows its size, "2".
        me.put("live_viewers", Arrays.asList("a", "b"));
        // The saved counter is 5, but only two Follow rows exist. The wallet shows 2 and the
        // server counter must end at 2, so the follower count comes from the Follow rows and is
        // written back.
        me.put("live_followers_counter", 5);
        me.save();
        for (int i = 0; i < 2; i++) {
            Follow follow = new Follow();
            follow.put("from_author", fan);
            follow.put("to_author", me);
            follow.save();
        }

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("7", wallet.tokensText.getText().toString());
        assertEquals("2", wallet.streamsText.getText().toString());
        assertEquals("2", wallet.viewersText.getText().toString());
        // The followers figure arrives later than the other counters, so it is polled.
        waitFor(() -> "2".equals(wallet.followersText.getText().toString()));
        waitFor(() -> {
            try {
                return fresh(me).getInt("live_followers_counter") == 2;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void agreeingToTheRulesGoesLive() throws Exception {
        signUp(uniqueName("live"));
        LiveActivity rules = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // Agreeing must start LiveStreamingActivity with the broadcaster role in its extras.
        rules.agreeButton.performClick();
        Intent live = shadowOf(rules).getNextStartedActivity();
        assertEquals(LiveStreamingActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(LiveStreamingActivity.ROLE_BROADCASTER, live.getIntExtra(LiveStreamingActivity.EXTRA_ROLE, 0));

        LiveStreamingActivity stream = Robolectric.buildActivity(LiveStreamingActivity.class, live).setup().get();
        // The status text turns to "You are live" only once broadcasting has begun, so it is
        // polled.
        waitFor(() -> "You are live".equals(stream.statusText.getText().toString()));
    }

    @Test
    public void viewerWatchesFromTheProfileAndTheWalletCountsViewerAndGift() throws Exception {
        AppUser streamer = signUp(uniqueName("star"));
        // The streamer goes live first, so the streamer's profile shows the live button to the
        // viewer.
        LiveStreamingActivity live = Robolectric.buildActivity(LiveStreamingActivity.class,
                new Intent().putExtra(LiveStreamingActivity.EXTRA_ROLE, LiveStreamingActivity.ROLE_BROADCASTER)).setup().get();
        waitFor(() -> "You are live".equals(live.statusText.getText().toString()));
        ParseUser.logOut();
        AppUser viewer = signUp(uniqueName("viewer"));
        // The viewer starts with 100 credits, so a gift priced 30, for example, must leave 70.
        viewer.addCredit(100);
        viewer.save();

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent()
                .putExtra(UserProfileActivity.EXTRA_USER, fresh(streamer))).setup().get();
        waitFor(() -> profile.findViewById(R.id.user_profile_live).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.user_profile_live).performClick();
        LiveStreamingActivity stream = Robolectric.buildActivity(LiveStreamingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView gifts = stream.findViewById(R.id.live_gifts);
        waitFor(() -> gifts.findViewHolderForAdapterPosition(0) != null);
        // The first gift's price is read before it is tapped, because both balances are checked
        // against it.
        int price = stream.gifts.get(0).getCredits();
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        waitFor(() -> {
            try {
                return fresh(viewer).getCredit() == 100 - price;
            } catch (Exception e) {
                return false;
            }
        });

        ParseUser.logOut();
        // Back as the streamer, the wallet must show one viewer and tokens equal to the gift
        // price, since this user never had tokens set.
        ParseUser.logIn(streamer.getUsername(), PASSWORD);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("1", wallet.viewersText.getText().toString());
        assertEquals(String.valueOf(price), wallet.tokensText.getText().toString());
    }
}
