package com.mirorex.chatl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.calls.CallActivity;
import com.mirorex.chatl.home.calls.VoiceCallActivity;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import app.chat.model.AppUser;
import app.chat.model.Follow;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Gift;
import app.chat.model.Message;
import app.chat.model.Like;
import app.chat.model.Report;
import app.rtc.AppComponent;
import app.rtc.RtcEventListener;
import app.rtm.InvitationCallback;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;

/**
 * Connects Parse to the server named in the string resources and keeps track of the screen on
 * top, which the push receiver draws its in-app notifications over. It holds the calls' engine and
 * signalling: invitations to the signed-in user open the incoming call screen, and the others go
 * to the call screen that listens.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks,
        RtmCallEventListener {
    /**
     * Set in onCreate, which runs before any activity, so getInstance returns it from then on.
     */
    private static Application instance;

    /**
     * The resumed screen, or null between screens and in the background.
     */
    public Activity currentActivity;

    /**
     * True from a resume until the next pause. Every pause clears it, even in the switch between
     * two screens.
     */
    public boolean appInForeground;

    /**
     * While the chat screen shows a peer: that peer's objectId.
     */
    public boolean chatScreenOpen;
    public String chatWithUserId;

    /**
     * The call screen showing, told of its invitation's answers and of the engine's events.
     */
    public RtcEventListener rtcEventListener;
    private AppComponent component;

    public static Application getInstance() {
        return instance;
    }

    public AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the later steps can already reach the instance.
        instance = this;

        // Subclasses are registered before Parse.initialize, as Parse requires, so queries return
        // these classes.
        ParseObject.registerSubclass(AppUser.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Call.class);
        ParseObject.registerSubclass(Gift.class);
        ParseObject.registerSubclass(Report.class);
        ParseObject.registerSubclass(Connection.class);
        ParseObject.registerSubclass(Follow.class);
        ParseObject.registerSubclass(Like.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());

        String agoraAppId = getString(R.string.agora_app_id);
        // Only onUserOffline is passed on. The engine's other events are dropped, and so is this
        // one when no call screen is listening.
        component = new AppComponent(RtcEngine.create(this, agoraAppId, new IRtcEngineEventHandler() {
            @Override
            public void onUserOffline(int uid, int reason) {
                if (rtcEventListener != null) {
                    rtcEventListener.onUserOffline(uid, reason);
                }
            }
        }), RtmClient.createInstance(this, agoraAppId, (state, reason) -> Log.i("Rtm", "state " + state)));
        // Set once here, so every invitation event reaches this class whatever screen is showing.
        component.getCallManager().setEventListener(this);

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
        // Cleared only when the paused screen is the tracked one, so a late pause of an old screen
        // does not wipe out the new one.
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

    /**
     * Signs the user in to call signalling, so invitations reach them.
     */
    public void loginRtm(AppUser user) {
        // The user's objectId is the signalling id, with no token. onRemoteInvitationReceived
        // reads the caller id back as an objectId.
        component.rtmClient.login(null, user.getObjectId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.w("Rtm", "login failed: " + errorInfo.getErrorDescription());
            }
        });
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
        if (rtcEventListener != null) {
            // The invitation's own channel id is passed on, and the answer text is dropped.
            rtcEventListener.onLocalInvitationAccepted(invitation, invitation.getChannelId());
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
        if (rtcEventListener != null) {
            rtcEventListener.onLocalInvitationRefused(invitation, response);
        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        // Stored at once, before the caller's profile has loaded.
        component.callConfig.remoteInvitation = invitation;
        // The caller id is looked up as a user objectId, matching the id loginRtm signs in with.
        AppUser.getUserQuery().getInBackground(invitation.getCallerId(), new InvitationCallback(this, invitation));
    }

    /**
     * The caller of an invitation: the incoming voice or video call screen opens for them.
     */
    public void onInvitationUserFetched(RemoteInvitation invitation, AppUser caller, ParseException e) {
        // Without the caller's profile, no screen opens and nothing here answers the invitation.
        if (caller == null) {
            Log.w("Rtm", "caller of an invitation not found", e);
            return;
        }
        // Only the content "video" opens the video screen; any other content, or null, opens the
        // voice screen.
        Class<? extends Activity> screen = "video".equals(invitation.getContent()) ? CallActivity.class : VoiceCallActivity.class;
        // NEW_TASK is required to start an activity from the application context.
        startActivity(new Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(VoiceCallActivity.EXTRA_PEER, caller)
                .putExtra(VoiceCallActivity.EXTRA_INCOMING, true));
    }
}
