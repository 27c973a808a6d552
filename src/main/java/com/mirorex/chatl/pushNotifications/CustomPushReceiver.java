/*
 * Handles Parse push broadcasts in one of two ways, depending on app state. With a signed-in user
 * and the app in the foreground, it inflates a popup over the current activity. Otherwise it
 * builds and posts a system notification whose tap opens an activity chosen from the payload's
 * "type". onPushReceive parses the KEY_PUSH_DATA JSON and decides using flags read from the
 * Application singleton (appInForeground, chatScreenOpen, chatWithUserId, currentActivity), so the
 * routing is only as accurate as the code that keeps those flags current. showInAppNotification
 * turns the type string into a layout variant and hands taps to ActivityNavigator, while
 * onPushOpen records an analytics open before the default Parse open handling.
 */
package com.mirorex.chatl.pushNotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.core.app.NotificationCompat;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.encounters.LikedYouActivity;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.modules.circularimageview.RoundedImage;
import com.parse.ManifestInfo;
import com.parse.PLog;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import app.chat.core.util.ActivityNavigator;
import app.chat.model.AppUser;
import app.util.LogTag;
import app.util.IdGenerator;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver that, while a user is signed in, shows an in-app popup when the app is in the
 * foreground and builds its own system notification otherwise, in place of the default Parse
 * notification.
 */
public class CustomPushReceiver extends ParsePushBroadcastReceiver {
    /**
     * Log tag built from the simple class name. Inside the background branch of onPushReceive a
     * local variable with the same name hides it, which is why that branch writes this.logTag for
     * its own messages.
     */
    public final String logTag = CustomPushReceiver.class.getSimpleName();
    /**
     * Shows the custom popup over the activity stored as current; when that is null nothing is
     * shown. messageType must not be null, because a switch on a null String throws a
     * NullPointerException.
     */
    public void showInAppNotification(String senderId, String senderName, String avatar, String msg, String messageType) {
        // The activity is read once, and both the popup anchor and the click callback keep this
        // reference, so a popup already on screen stays tied to the activity that was current when
        // the push arrived.
        Activity activity = Application.getInstance().currentActivity;
        if (activity != null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // Inflating with a null root drops the layout root's own LayoutParams; the PopupWindow
            // constructor below supplies the size instead (full width, content height).
            View view = layoutInflater.inflate(R.layout.control_inapp_notification_rethink, null);
            // A popup over the current activity, unlike a toast, receives the user's taps.
            PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = view.findViewById(R.id.inapp_notification_body);
            RoundedImage photo = view.findViewById(R.id.inapp_notification_photo1);
            TextView badgeValue = view.findViewById(R.id.inapp_notification_badgeValue);
            ImageView badgeDrawable = view.findViewById(R.id.inapp_notification_badgeDrawable);
            TextView nickname = view.findViewById(R.id.inapp_notification_title);
            TextView timeOrMessage = view.findViewById(R.id.inapp_notification_message);
            ImageView arrowImage = view.findViewById(R.id.inapp_notification_arrow);
            // Starts at -1 so that any type matching none of the six strings falls to the default
            // branch of the second switch; for example a payload with no "type" gives optString ""
            // here, which leaves choice at -1.
            int choice = -1;
            // This switch only turns the type string into an index, and the next one does the view
            // setup, so supporting a new type needs a case in both.
            switch (messageType) {
                case "MESSAGES":
                    choice = 0;
                    break;
                case "VISITOR":
                    choice = 1;
                    break;
                case "FAVORITED_YOU":
                    choice = 2;
                    break;
                case "LIKED_YOU":
                    choice = 3;
                    break;
                case "MATCHES":
                    choice = 4;
                    break;
                case "DATOO_LIVE":
                    choice = 5;
                    break;
            }
            switch (choice) {
                case 0:
                    // For messages the popup text comes from a string resource rather than msg,
                    // and the badge is set to a fixed "1" for each push rather than a running
                    // count.
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_message));
                    badgeValue.setVisibility(View.VISIBLE);
                    badgeValue.setText("1");
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    break;
                case 1:
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_visitor));
                    badgeDrawable.setVisibility(View.VISIBLE);
                    badgeDrawable.setImageResource(R.drawable.ic_badge_feature_spotlight);
                    break;
                case 2:
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_favorited));
                    badgeDrawable.setVisibility(View.VISIBLE);
                    badgeDrawable.setImageResource(R.drawable.ic_badge_feature_favourites);
                    break;
                case 3:
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_liked_you));
                    badgeDrawable.setVisibility(View.VISIBLE);
                    badgeDrawable.setImageResource(R.drawable.ic_badge_feature_liked_you);
                    break;
                case 4:
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_matches));
                    badgeDrawable.setVisibility(View.VISIBLE);
                    badgeDrawable.setImageResource(R.drawable.ic_badge_feature_match);
                    break;
                // This case makes the badge image visible without setting a drawable, so it shows
                // whatever image the view already holds.
                case 5:
                    ActivityNavigator.loadAvatar(photo, avatar);
                    nickname.setText(senderName);
                    timeOrMessage.setText(Application.getInstance().getString(R.string.in_app_notification_live));
                    badgeDrawable.setVisibility(View.VISIBLE);
                    break;
                // Unknown types show the alert text with the app-name title, or with senderName
                // when the payload has one (optString yields an empty string when it has none).
                default:
                    arrowImage.setVisibility(View.GONE);
                    nickname.setText(Application.getInstance().getString(R.string.app_name));
                    timeOrMessage.setText(msg);
                    badgeDrawable.setVisibility(View.VISIBLE);
                    badgeDrawable.setImageResource(R.drawable.ic_badge_feature_attention_boost);
                    ActivityNavigator.loadAvatar(photo, null);
                    if (!senderName.isEmpty()) nickname.setText(senderName);
            }
            // Pins the popup to the top edge across the screen width, for as long as a long toast.
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.FILL_HORIZONTAL | Gravity.RELATIVE_LAYOUT_DIRECTION, 0, 0);
            // The dismiss timer runs on the popup's own view and fires 3500 ms after showing; a
            // tap dismisses the popup earlier through the listener below.
            view.postDelayed(popup::dismiss, 3500);
            // The click listener is attached after show(); it goes on the inflated view, so it
            // still applies while the popup is on screen.
            frameLayout.setOnClickListener(v -> {
                popup.dismiss();
                // Dismissal happens before navigation so the popup is gone before another screen
                // opens; ActivityNavigator receives the sender id, the raw type and the tapped
                // view and chooses the destination itself.
                ActivityNavigator.openFromInAppNotification(activity, senderId, messageType, v);
            });
        }
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        // Records an app-open analytics event from the push intent, then lets the Parse superclass
        // perform its default open handling.
        ParseAnalytics.trackAppOpenedInBackground(intent);
        super.onPushOpen(context, intent);
    }

    @Override
    public void onPushReceive(Context context, Intent intent) {
        // If parsing fails, jsonObject stays null, and every foreground branch checks for null
        // before showing anything, so a malformed payload shows no popup.
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(logTag, "Unexpected JSONException when receiving push data: ", e);
        }
        // With no signed-in user, no in-app popup and no system notification is produced.
        AppUser currentUser = AppUser.getCurrentUserAndRefresh();
        if(currentUser != null) {
            // App in foreground: show an in-app popup instead of a system notification
            if (Application.getInstance().appInForeground) {
                // Both conditions must hold before the open-chat comparison runs; with no chat
                // open, or no chat partner id, every parsed push goes to the else branch and gets
                // a popup.
                if (Application.getInstance().chatScreenOpen && Application.getInstance().chatWithUserId != null) {
                    if(jsonObject != null) {
                        // Only MESSAGES pushes are compared with the open chat, and other types
                        // get a popup. For example, with the chat for user "a" open, a message
                        // from "b" shows a popup, while a message from "a" reloads the chat if the
                        // current activity is a ChatActivity and otherwise shows nothing.
                        if (jsonObject.optString("type").equals("MESSAGES")) {
                            // Messages from the user whose chat is open show in that chat instead
                            if (!jsonObject.optString("senderId").equals(Application.getInstance().chatWithUserId)) {
                                showInAppNotification(jsonObject.optString("senderId"),jsonObject.optString("senderName"), jsonObject.optString("avatar"),jsonObject.optString("alert"),jsonObject.optString("type"));
                            } else if (Application.getInstance().currentActivity instanceof ChatActivity) {
                                ((ChatActivity) Application.getInstance().currentActivity).loadMessages();
                            }
                        } else {
                            showInAppNotification(jsonObject.optString("senderId"),jsonObject.optString("senderName"), jsonObject.optString("avatar"),jsonObject.optString("alert"),jsonObject.optString("type"));
                        }
                    }
                } else if(jsonObject != null) {
                    showInAppNotification(jsonObject.optString("senderId"),jsonObject.optString("senderName"), jsonObject.optString("avatar"),jsonObject.optString("alert"),jsonObject.optString("type"));
                }
            } else {
                // This local hides the logTag field; it holds LogTag's class name and is used only
                // by the PLog call in the second parse below.
                final String logTag = LogTag.class.getSimpleName();
                // The background path reads and parses the payload again from the intent,
                // independently of jsonObject above; the null check here keeps the rest of the
                // block from running without data.
                String dataString = intent.getStringExtra(KEY_PUSH_DATA);
                if (dataString == null) {
                    Log.v(this.logTag, "Can not get push data from intent.");
                } else {
                    Log.v(this.logTag, "Received push data: " + dataString);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(dataString);
                    } catch (JSONException e) {
                        Log.e(this.logTag, "Unexpected JSONException when receiving push data: ", e);
                    }
                    String action = null;
                    // When the payload has an "action" key, the push extras are relayed as a
                    // broadcast with that action, restricted to this app's package by setPackage,
                    // before any notification is built.
                    if (json != null) {
                        action = json.optString("action", null);
                    }
                    if (action != null) {
                        Bundle extras = intent.getExtras();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtras(extras);
                        broadcastIntent.setAction(action);
                        broadcastIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(broadcastIntent);
                    }

                    try {
                        // A second parse of the same extra; requireNonNull would throw on a
                        // missing extra, but in this branch dataString was already found non-null.
                        json = new JSONObject(Objects.requireNonNull(intent.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA)));
                    } catch (JSONException e) {
                        PLog.e(logTag, "Unexpected JSONException when receiving push data: ", e);
                    }
                    NotificationCompat.Builder parseBuilder = null;
                    // A notification is built only when "alert" or "title" is present; otherwise
                    // parseBuilder stays null and the method returns after choosing the target
                    // intent. For example, {"type":"VISITOR"} with neither key posts nothing.
                    if (json != null && (json.has("alert") || json.has("title"))) {
                        // ManifestInfo computes the app label once and caches it.
                        String title = json.optString("title", ManifestInfo.getDisplayName(context));
                        String alert = json.optString("alert", "Notification received.");
                        // Ticker text joins title and alert; title "Chat" with alert "Hi" gives
                        // "Chat: Hi".
                        String tickerText = String.format(Locale.getDefault(), "%s: %s", title, alert);
                        Bundle bundle = intent.getExtras();
                        Random random = new Random();
                        // Random request codes keep the open and delete PendingIntents of
                        // different pushes apart, so FLAG_UPDATE_CURRENT does not overwrite an
                        // earlier push's extras. The open intent set here is later replaced by the
                        // activity intent chosen from "type".
                        int contentIntentRequestCode = random.nextInt();
                        int deleteIntentRequestCode = random.nextInt();
                        String packageName = context.getPackageName();
                        Intent contentIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
                        contentIntent.putExtras(bundle);
                        contentIntent.setPackage(packageName);
                        Intent deleteIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_DELETE);
                        deleteIntent.putExtras(bundle);
                        deleteIntent.setPackage(packageName);
                        PendingIntent pContentIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String channelId = null;
                        // Notification channels exist only from API 26. createNotificationChannel
                        // with an existing id does not recreate the channel, so repeating it on
                        // every push is harmless. Below API 26 channelId stays null, and the
                        // builder has no channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String name = "Push notifications";
                            NotificationChannel channel = new NotificationChannel("parse_push", name, NotificationManager.IMPORTANCE_DEFAULT);

                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (manager != null) {
                                manager.createNotificationChannel(channel);
                            }
                            channelId = channel.getId();
                        }

                        parseBuilder = new NotificationCompat.Builder(context, channelId);
                        parseBuilder.setContentTitle(title);
                        parseBuilder.setContentText(alert);
                        parseBuilder.setTicker(tickerText);
                        int iconIdentifier = 0;
                        // Icon lookup order: the manifest metadata key
                        // "com.parse.push.notification_icon" first; Bundle.getInt returns 0 when
                        // that key is absent, which falls back to the app icon from ManifestInfo.
                        Bundle applicationMetadata = ManifestInfo.getApplicationMetadata(context);
                        if (applicationMetadata != null) {
                            iconIdentifier = applicationMetadata.getInt("com.parse.push.notification_icon");
                        }
                        if (iconIdentifier == 0) {
                            iconIdentifier = ManifestInfo.getIconId();
                        }
                        parseBuilder.setSmallIcon(iconIdentifier);
                        parseBuilder.setLargeIcon(null);
                        parseBuilder.setContentIntent(pContentIntent);
                        parseBuilder.setDeleteIntent(pDeleteIntent);
                        parseBuilder.setAutoCancel(true);
                        // DEFAULT_ALL includes vibration, which is the reason for the
                        // SecurityException retry below; its lights also set FLAG_SHOW_LIGHTS.
                        parseBuilder.setDefaults(Notification.DEFAULT_ALL);

                        // Alerts longer than 38 characters get BigTextStyle so the expanded
                        // notification shows the full text; a 39-character alert expands, while a
                        // 38-character one shows only the single collapsed line.
                        if (alert.length() > 38) {
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(alert);
                            parseBuilder.setStyle(bigTextStyle);
                        }
                    }
                    Intent notificationIntent = null;
                    // The target activity depends on "type". VISITOR, FAVORITED_YOU, MATCHES and
                    // MESSAGES open HomeActivity with the sender id and the type as extras,
                    // DATOO_LIVE and unknown types open HomeActivity with no extras, and LIKED_YOU
                    // depends on premium status.
                    if (json != null && json.optString("type").equals("VISITOR")) {
                        notificationIntent = new Intent(context, HomeActivity.class);
                        notificationIntent.putExtra("user_to_id", json.optString("senderId"));
                        notificationIntent.putExtra("extra_type", "VISITOR");
                    } else if (json != null && json.optString("type").equals("FAVORITED_YOU")) {
                        notificationIntent = new Intent(context, HomeActivity.class);
                        notificationIntent.putExtra("user_to_id", json.optString("senderId"));
                        notificationIntent.putExtra("extra_type", "FAVORITED_YOU");
                    } else if (json != null && json.optString("type").equals("LIKED_YOU")) {
                        // Premium users go straight to LikedYouActivity; other users are sent to
                        // PaymentsActivity with extras naming the premium offer tied to likes.
                        if (AppUser.getCurrentUserAndRefresh().isPremium()) {
                            notificationIntent = new Intent(context, LikedYouActivity.class);
                        } else {
                            notificationIntent = new Intent(context, PaymentsActivity.class);
                            notificationIntent.putExtra("PAYMENT_TYPE", "DATOO_PREMIUM");
                            notificationIntent.putExtra("PREMIUM_TYPE", "DATOO_PREMIUM_LIKED");
                        }
                    } else if (json != null && json.optString("type").equals("MATCHES")) {
                        notificationIntent = new Intent(context, HomeActivity.class);
                        notificationIntent.putExtra("user_to_id", json.optString("senderId"));
                        notificationIntent.putExtra("extra_type", "MATCHES");
                    } else if (json != null && json.optString("type").equals("MESSAGES")) {
                        notificationIntent = new Intent(context, HomeActivity.class);
                        notificationIntent.putExtra("user_to_id", json.optString("senderId"));
                        notificationIntent.putExtra("extra_type", "MESSAGES");
                    } else if (json != null && json.optString("type").equals("DATOO_LIVE")) {
                        notificationIntent = new Intent(context, HomeActivity.class);
                    } else {
                        notificationIntent = new Intent(context, HomeActivity.class);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // non-activity context, and CLEAR_TASK removes the app's existing task so the
                    // chosen activity becomes its root.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The target intent is computed before this check, so a push without alert or
                    // title still relays its action broadcast but ends here without a
                    // notification.
                    if (parseBuilder == null) {
                        return;
                    }
                    // The id is the current time in milliseconds truncated to int, so two pushes
                    // in the same millisecond share an id and the later one replaces the earlier
                    // notification.
                    int notifyId = (int) System.currentTimeMillis();
                    // The id as request code keeps each notification's PendingIntent, so tapping
                    // an older notification opens with that push's extras.
                    parseBuilder.setContentIntent(PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    Notification notification = parseBuilder.build();
                    if (notification == null) {
                        return;
                    }
                    // The shared IdGenerator counter is incremented once for each notification
                    // about to be posted; its value is not used in this method.
                    final IdGenerator myGenerator = IdGenerator.SingletonHolder.instance;
                    myGenerator.counter.incrementAndGet();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        try {
                            // The notification is posted under notifyId; a SecurityException here
                            // triggers one retry with sound and lights only.
                            notificationManager.notify(notifyId, notification);
                        } catch (SecurityException e) {
                            // Retry without vibration when the permission is missing
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                            notificationManager.notify(notifyId, notification);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPushDismiss(Context context, Intent intent) {

    }
}
