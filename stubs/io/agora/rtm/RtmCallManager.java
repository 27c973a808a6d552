/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

public class RtmCallManager {
    private RtmCallEventListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    /**
     * Drops calleeId, which Agora's invitation keeps.
     */
    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation();
    }

    /**
     * Succeeds synchronously; Agora answers asynchronously and may fail.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * For tests: the callee accepts the invitation.
     */
    public void peerAccepts(LocalInvitation invitation) {
        mainThread.post(() -> listener.onLocalInvitationAccepted(invitation, "accepted"));
    }

    /**
     * For tests: the callee refuses the invitation.
     */
    public void peerRefuses(LocalInvitation invitation) {
        mainThread.post(() -> listener.onLocalInvitationRefused(invitation, "refused"));
    }

    /**
     * For tests: another user calls this one.
     */
    public void peerInvites(String callerId, String content, String channelId) {
        mainThread.post(() -> listener.onRemoteInvitationReceived(new RemoteInvitation(callerId, content, channelId)));
    }
}
