/*
 * Runs one voice call with another user, either placing it or taking it. Placing a call sends an
 * invitation on a fresh channel and starts a no-answer timer. Taking a call waits for the user to
 * accept. RTC and invitation events arrive through the RtcEventListener methods, since onCreate
 * registers this screen as the app-wide listener. Every way of ending goes through endCall and
 * then finishCall, which runs its clean-up once. On the caller's side, finishCall also saves a
 * Call with a chat message and then updates or creates the pair's MESSAGE row in two lookup steps.
 */
package com.mirorex.chatl.home.calls;

import android.Manifest;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Locale;
import java.util.Timer;

import app.chat.model.AppUser;
import app.chat.model.Call;
import app.chat.model.Connection;
import app.chat.model.Message;
import app.chat.util.AppUtils;
import app.permissions.core.PermissionManager;
import app.rtc.RtcEventListener;
import app.ui.calls.NoAnswerTimeoutTask;
import app.ui.calls.RtcBaseActivity;
import app.ui.calls.VoiceCallConnectCallback;
import app.ui.calls.VoiceCallFetchCallback;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;

/**
 * A voice call with the user in extra "peer". Outgoing, it invites the peer and joins the channel
 * once they accept; without an answer in time, or refused, it ends. Incoming (extra "incoming"),
 * it shows the caller to answer or refuse. The caller's side records each call, answered or
 * missed, in the chat.
 */
public class VoiceCallActivity extends RtcBaseActivity implements RtcEventListener {
    public static final String EXTRA_PEER = "peer";
    public static final String EXTRA_INCOMING = "incoming";
    /**
     * Delay before the no-answer task runs. The timer is cancelled when the peer accepts, when the
     * call ends, or on clean-up.
     */
    public static final long NO_ANSWER_MILLIS = 30000;

    public AppUser currentUser;
    public AppUser peerUser;
    public boolean incoming;
    public Timer noAnswerTimer;
    /**
     * Zero until joinChannel runs. hangUp, finishCall and recordCall all read zero as "never
     * answered".
     */
    public long answeredAt;
    /**
     * Set by the first finishCall. Several events can end the same call (for example a hang-up
     * followed by the invitation's cancel event), and only the first may do the clean-up.
     */
    public boolean ended;
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        currentUser = AppUser.getCurrentUser();
        peerUser = getIntent().getParcelableExtra(EXTRA_PEER);
        incoming = getIntent().getBooleanExtra(EXTRA_INCOMING, false);
        // Registers this screen to receive the call events. onCleanup removes the registration
        // only if it still points here.
        Application.getInstance().rtcEventListener = this;
        ((TextView) findViewById(R.id.call_name)).setText(peerUser.getFullName());
        AppUtils.loadAvatar(peerUser, (ImageView) findViewById(R.id.call_photo));
        statusText = findViewById(R.id.call_status);
        findViewById(R.id.call_end).setOnClickListener(v -> hangUp());
        // Only an incoming call can be accepted here. joinChannel hides the button again once
        // answered.
        findViewById(R.id.call_accept).setVisibility(incoming ? android.view.View.VISIBLE : android.view.View.GONE);
        findViewById(R.id.call_accept).setOnClickListener(v -> answer());
        // Nothing is sent or shown as incoming until the microphone permission is settled. A
        // refusal ends the call as NO_PERMISSION, and that reason skips the chat record.
        PermissionManager.instance.attach(this);
        PermissionManager.instance.request(new PermissionManager.DefaultPermissionCallback() {
            @Override
            public void onPermissionResult(PermissionManager.PermissionResult result) {
                if (!result.isGranted()) {
                    endCall(VoiceCallActivity.this, "NO_PERMISSION");
                } else if (incoming) {
                    statusText.setText(R.string.call_incoming);
                } else {
                    invite();
                }
            }
        }, permissions());
    }

    public boolean isVoiceCall() {
        return true;
    }

    public String[] permissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Invites the peer to a new channel and starts the no-answer timer.
     */
    public void invite() {
        LocalInvitation invitation = getAppComponent().getCallManager().createLocalInvitation(peerUser.getObjectId());
        invitation.setContent(isVoiceCall() ? "voice" : "video");
        // The channel name is the caller's id and the current time in milliseconds, for example
        // "u1-1234". Calls from the same user get different names unless they start in the same
        // millisecond.
        invitation.setChannelId(currentUser.getObjectId() + "-" + System.currentTimeMillis());
        // Kept in the shared call config so that hangUp can cancel this invitation before it is
        // answered.
        getCallConfig().localInvitation = invitation;
        getCallConfig().channelName = invitation.getChannelId();
        getAppComponent().getCallManager().sendLocalInvitation(invitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onLocalInvitationSent(invitation);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                onLocalInvitationFailed(peerUser.getObjectId(), errorInfo);
            }
        });
        // The send above does not block. The 30 second wait starts from here, not from the moment
        // the invitation is delivered.
        statusText.setText(R.string.call_calling);
        noAnswerTimer = new Timer();
        noAnswerTimer.schedule(new NoAnswerTimeoutTask(this), NO_ANSWER_MILLIS);
        getAnalytics().onCallEvent("invited", peerUser.getObjectId());
    }

    /**
     * Accepts the invitation kept in the call config. Success joins its channel; failure ends the
     * call as ERROR.
     */
    public void answer() {
        RemoteInvitation invitation = getCallConfig().remoteInvitation;
        getAppComponent().getCallManager().acceptRemoteInvitation(invitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onRemoteInvitationAccepted(invitation);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                endCall(VoiceCallActivity.this, "ERROR");
            }
        });
    }

    /**
     * Both sides arrive here once the call is answered. Setting answeredAt marks the call as
     * connected, so later endings leave the channel and the duration counts from this point.
     */
    public void joinChannel(String channel) {
        getCallConfig().channelName = channel;
        getRtcEngine().joinChannel(null, channel, "", 0);
        answeredAt = System.currentTimeMillis();
        findViewById(R.id.call_accept).setVisibility(android.view.View.GONE);
        statusText.setText(R.string.call_in_progress);
        getAnalytics().onCallEvent("answered", peerUser.getObjectId());
    }

    /**
     * Before an answer the invitation is taken back (or refused, when incoming); after it the
     * channel is left.
     */
    public void hangUp() {
        // Three cases. An unanswered incoming call is refused. An unanswered outgoing call has its
        // invitation cancelled. An answered call is simply ended. The call ends at once in every
        // case, without waiting for the refuse or cancel to finish.
        if (answeredAt == 0 && incoming) {
            getAppComponent().getCallManager().refuseRemoteInvitation(getCallConfig().remoteInvitation, ignored());
            endCall(this, "REFUSED");
        } else if (answeredAt == 0) {
            getAppComponent().getCallManager().cancelLocalInvitation(getCallConfig().localInvitation, ignored());
            endCall(this, "CANCELED");
        } else {
            endCall(this, "HANG_UP");
        }
    }

    /**
     * A callback that drops both results, for requests whose outcome does not change how the call
     * ends.
     */
    private static ResultCallback<Void> ignored() {
        return new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        };
    }

    /**
     * Ends the call for the reason given: NO_ANSWER, REFUSED, CANCELED, HANG_UP... Any thread may
     * call it.
     */
    public static void endCall(VoiceCallActivity activity, String reason) {
        // runOnUiThread runs the code at once when already on the UI thread, and otherwise queues
        // it there. This lets timer tasks and SDK callbacks end the call.
        activity.runOnUiThread(() -> activity.finishCall(reason));
    }

    public void finishCall(String reason) {
        // A second ending does nothing. This avoids a second record, a second message and a second
        // finish.
        if (ended) {
            return;
        }
        ended = true;
        if (noAnswerTimer != null) {
            noAnswerTimer.cancel();
        }
        // Only a joined call has a channel to leave.
        if (answeredAt != 0) {
            getRtcEngine().leaveChannel();
        }
        getAnalytics().onCallEvent("ended " + reason, peerUser.getObjectId());
        // Only the caller records the call, so one record exists per call. A call that never got
        // the microphone is not recorded.
        if (!incoming && !reason.equals("NO_PERMISSION")) {
            recordCall();
        }
        // Only NO_ANSWER and REFUSED have their own text. For example, CANCELED, HANG_UP and ERROR
        // all show call_ended.
        int message = reason.equals("NO_ANSWER") ? R.string.call_no_answer
                : reason.equals("REFUSED") ? R.string.call_refused : R.string.call_ended;
        AppUtils.showMessage(this, getString(message), false);
        finish();
    }

    /**
     * Saves the Call and its message, then puts it in the chat's MESSAGE row.
     */
    public void recordCall() {
        Call call = new Call();
        call.put("accepted", answeredAt != 0);
        call.put("isVoiceCall", isVoiceCall());
        // Whole seconds from the answer to now; an unanswered call gives 0. For example, 125
        // seconds becomes "2:05", and an unanswered call gives "0:00".
        long seconds = answeredAt == 0 ? 0 : (System.currentTimeMillis() - answeredAt) / 1000;
        call.setDuration(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        Message message = Message.between(currentUser, peerUser);
        message.put("call", call);
        // The row is updated only after the message is saved, so the row never points at a message
        // that failed to save.
        message.saveInBackground(e -> {
            if (e == null) {
                findOwnRow(Connection.messageRow(currentUser, peerUser), message, call);
            }
        });
    }

    /**
     * Looks up the row from this user to the peer, in the background, with the message and Call
     * carried along.
     */
    public void findOwnRow(ParseQuery<Connection> query, Message message, Call call) {
        query.getFirstInBackground(new VoiceCallConnectCallback(this, peerUser.getObjectId(), message, call));
    }

    /**
     * Looks up the row in the other direction, from the peer to this user, carrying the same
     * message and Call.
     */
    public void findPeerRow(ParseQuery<Connection> query, Message message, Call call) {
        query.getFirstInBackground(new VoiceCallFetchCallback(this, peerUser.getObjectId(), message, call));
    }

    /**
     * The row of what this user sent the peer; without it, the peer's row is looked for.
     */
    public void onConnectResult(String peerId, Message message, Call call, Connection connection, ParseException e) {
        // An existing own row gains one to its count. Any error other than "not found" leaves the
        // row as it is.
        if (connection != null) {
            connection.incrementCount();
            updateConnection(connection, message, call);
        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            findPeerRow(Connection.messageRow(peerUser, currentUser), message, call);
        }
    }

    /**
     * The peer's row turns into this user's; with none a new row starts.
     */
    public void onFetchResult(String peerId, Message message, Call call, Connection connection, ParseException e) {
        // A failed lookup stops here. "Not found" still goes on and creates a row.
        if (connection == null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
            return;
        }
        // Whether reused or new, the row is reset to MESSAGE with a count of 1. updateConnection
        // then sets its last message as going from this user to the peer.
        Connection row = connection != null ? connection : new Connection();
        row.setType("MESSAGE");
        row.setCount(1);
        updateConnection(row, message, call);
    }

    public void updateConnection(Connection connection, Message message, Call call) {
        // Marks the last message as a call and attaches the Call so the row can show it.
        connection.setLastMessage(currentUser, peerUser, message, "CALL");
        connection.setCall(call);
        connection.saveInBackground();
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onCleanup() {
        // Clears the listener only if no newer call screen has registered since this one.
        if (Application.getInstance().rtcEventListener == this) {
            Application.getInstance().rtcEventListener = null;
        }
        // Stops the no-answer task from running after the screen is gone.
        if (noAnswerTimer != null) {
            noAnswerTimer.cancel();
        }
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation invitation, String channelId) {
        // Cancelling first means the timeout cannot end a call the peer has just answered.
        if (noAnswerTimer != null) {
            noAnswerTimer.cancel();
        }
        joinChannel(channelId);
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String description) {
        endCall(this, "REFUSED");
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
        joinChannel(invitation.getChannelId());
    }

    @Override
    public void onLocalInvitationFailed(String peerId, ErrorInfo errorInfo) {
        endCall(this, "ERROR");
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        endCall(this, "CANCELED");
    }

    @Override
    public void onPeerLeft(String peerId) {
        endCall(this, "HANG_UP");
    }

    @Override
    public void onLocalInvitationSent(LocalInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onEvent(int type, Object... args) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Any remote user going offline counts as the peer leaving, whatever uid or reason is
        // given.
        onPeerLeft(peerUser.getObjectId());
    }

    @Override
    public void onPeerStatus(String peerId, boolean online) {
    }

    @Override
    public void onNetworkQuality(int uid, int quality) {
    }

    @Override
    public void onConnectionLost(int uid) {
    }

    @Override
    public void onStreamStatus(String streamId, int uid, int status) {
    }

    @Override
    public void onLastmileProbe(IRtcEngineEventHandler.LastmileProbeResult result) {
    }
}
