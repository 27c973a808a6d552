package com.mirorex.chatl.app;

import android.app.Activity;
import android.os.Bundle;

import com.mirorex.chatl.R;
import com.parse.Parse;
import com.parse.ParseObject;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import app.chat.model.AppUser;
import app.chat.model.Broadcast;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Gift;
import app.chat.model.Message;
import app.chat.model.ObjectQueries;
import app.chat.model.Report;

/**
 * Connects Parse to the server named in the string resources and keeps track of the screen on
 * top, which the push receiver draws its in-app notifications over.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {
    private static Application instance;

    /**
     * The resumed screen, or null between screens and in the background.
     */
    public Activity currentActivity;

    public boolean appInForeground;

    /**
     * While the chat screen shows a peer: that peer's objectId.
     */
    public boolean chatScreenOpen;
    public String chatWithUserId;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ParseObject.registerSubclass(AppUser.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Call.class);
        ParseObject.registerSubclass(Gift.class);
        ParseObject.registerSubclass(Report.class);
        ParseObject.registerSubclass(Connection.class);
        ParseObject.registerSubclass(Broadcast.class);
        ParseObject.registerSubclass(ObjectQueries.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());

        // The chat's EmojiTextView needs a provider before it is inflated.
        EmojiManager.install(new GoogleEmojiProvider());
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        appInForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
        appInForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
