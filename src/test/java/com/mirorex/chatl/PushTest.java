/*
 * Exercises push handling under Robolectric: receive() broadcasts a push payload to the app, and
 * the tests read the system notifications or in-app popup that result and the intents they open.
 * The favourite test goes the other way: it creates device installations over the Parse REST API
 * with installationOf(), then reads pushes back from a JSON-lines outbox file through pushesTo().
 * Users are signed up in turn, with log-outs between them, so the last one signed up acts as the
 * current user.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;

public class PushTest extends BackendTestSupport {
    /**
     * Each line is a JSON object with a recipient objectId and the push's data, as pushesTo parses
     * it; lines from earlier tests stay in the file and are told apart by recipient.
     */
    private static final Path OUTBOX = Path.of("target/push-outbox.jsonl");

    /**
     * Delivers a push the way Parse's push service hands it to the app: a RECEIVE broadcast.
     */
    static void receive(String type, String senderId, String senderName) throws Exception {
        // The title is the sender's name, which is what notificationTarget matches on.
        JSONObject data = new JSONObject().put("type", type).put("senderId", senderId)
                .put("senderName", senderName).put("avatar", "").put("alert", "hello").put("title", senderName);
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data.toString());
        // setPackage limits the broadcast to this app's own receivers.
        Application.getInstance().sendBroadcast(intent.setPackage(Application.getInstance().getPackageName()));
        // Runs the main looper for 10 ms so the broadcast is delivered and handled before the
        // caller checks notifications or popups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static Intent notificationTarget(String title) {
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Returns the saved intent of the first notification whose title matches, and fails
            // the test when none does.
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void inTheBackgroundEachNotificationOpensItsOwnTarget() throws Exception {
        signUp(uniqueName("me"));
        receive("MESSAGES", "sender1", "Anna");
        receive("MESSAGES", "sender2", "Bea");
        receive("LIKED_YOU", "sender3", "Cleo");

        Intent anna = notificationTarget("Anna");
        assertEquals(HomeActivity.class.getName(), anna.getComponent().getClassName());
        assertEquals("sender1", anna.getStringExtra("user_to_id"));
        assertEquals("MESSAGES", anna.getStringExtra("extra_type"));
        // Bea's target is checked too, showing that the second message did not overwrite Anna's
        // sender extra.
        assertEquals("sender2", notificationTarget("Bea").getStringExtra("user_to_id"));
        Intent cleo = notificationTarget("Cleo");
        // A liked-you push leads to the payments screen with its own payment type instead of home.
        assertEquals(PaymentsActivity.class.getName(), cleo.getComponent().getClassName());
        assertEquals("DATOO_PREMIUM", cleo.getStringExtra("PAYMENT_TYPE"));
        // No activity is started in this test, and the pushes must show only as system
        // notifications, never as a popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void inTheForegroundTheOpenChatsMessagesShowNothing() throws Exception {
        String peerId = signUp(uniqueName("peer")).getObjectId();
        ParseUser.logOut();
        signUp(uniqueName("me"));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppUtils.openChat(home, AppUser.getUserQuery().get(peerId));
        // Builds and starts the chat activity from the intent openChat started, which makes the
        // peer's chat the open one.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();

        receive("MESSAGES", peerId, "Peer");
        // A message from the open chat's peer shows no popup, and the notification check below
        // covers both messages.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        receive("MESSAGES", "someoneElse", "Dora");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A message from anyone else shows a touchable popup with the sender as title and the
        // generic message string in place of the alert text.
        assertTrue(popup.isShowing() && popup.isTouchable());
        assertEquals("Dora", ((TextView) popup.getContentView().findViewById(R.id.inapp_notification_title)).getText().toString());
        assertEquals(home.getString(R.string.in_app_notification_message),
                ((TextView) popup.getContentView().findViewById(R.id.inapp_notification_message)).getText().toString());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Clicking the popup body dismisses it and opens home for that sender.
        popup.getContentView().findViewById(R.id.inapp_notification_body).performClick();
        assertFalse(popup.isShowing());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("someoneElse", opened.getStringExtra("user_to_id"));
    }

    /**
     * A device of the signed-in user, as Firebase would have registered it (an installation with
     * a token), linked to the user as sign-in links it.
     */
    static void installationOf(AppUser user) throws Exception {
        // Registers the installation through the Parse REST endpoint with only the application id
        // header; the user link is a Pointer to _User by objectId.
        JSONObject body = new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString()).put("deviceToken", UUID.randomUUID().toString())
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId()));
        HttpRequest request = HttpRequest.newBuilder(URI.create(Application.getInstance().getString(R.string.parse_server_url) + "installations"))
                .header("X-Parse-Application-Id", Application.getInstance().getString(R.string.parse_app_id))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request, HttpResponse.BodyHandlers.ofString());
        // Expects 201 Created, then links the new installation to the user by its objectId and
        // saves the user.
        assertEquals(201, response.statusCode());
        user.setInstallation(ParseObject.createWithoutData(ParseInstallation.class, new JSONObject(response.body()).getString("objectId")));
        user.save();
    }

    static List<JSONObject> pushesTo(AppUser user) throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        // A missing outbox means no pushes yet, so the list comes back empty.
        if (Files.exists(OUTBOX)) {
            for (String line : Files.readAllLines(OUTBOX)) {
                JSONObject push = new JSONObject(line);
                if (user.getObjectId().equals(push.optString("recipient"))) {
                    pushes.add(push.getJSONObject("data"));
                }
            }
        }
        return pushes;
    }

    private static boolean favouriteSaved(AppUser me, AppUser user) {
        try {
            // Counts FAVORITE connections from me to user; exactly one is expected, and a failing
            // query counts as not yet saved.
            return Connection.getQuery().whereEqualTo("fromUser", me)
                    .whereEqualTo("toUser", user).whereEqualTo("type", "FAVORITE").count() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void favouritingPushesToTheUserUnlessTheyTurnedItOff() throws Exception {
        AppUser quiet = signUp(uniqueName("quiet"));
        // quiet is saved with setPushFavoritedYou(true), and the test expects that to stop
        // favourite pushes to this user.
        quiet.setPushFavoritedYou(true);
        quiet.save();
        // Both targets get an installation, so the lack of a push to quiet cannot come from having
        // no device.
        installationOf(quiet);
        ParseUser.logOut();
        AppUser told = signUp(uniqueName("told"));
        installationOf(told);
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("me"));
        me.put("name", "Eve");
        me.save();

        ProfileNavigator.addFavorite(me, quiet);
        // quiet's favourite is awaited first, so it is saved before told's favourite, whose push
        // is the signal the test then waits on.
        waitFor(() -> favouriteSaved(me, quiet));
        ProfileNavigator.addFavorite(me, told);
        waitFor(() -> {
            try {
                return !pushesTo(told).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject push = pushesTo(told).get(0);
        assertEquals("FAVORITED_YOU", push.getString("type"));
        assertEquals(me.getObjectId(), push.getString("senderId"));
        assertEquals("Eve", push.getString("senderName"));
        // Exactly one push reaches told and none reaches quiet, whose favourite was saved earlier.
        assertEquals(1, pushesTo(told).size());
        assertTrue(pushesTo(quiet).isEmpty());
    }
}
