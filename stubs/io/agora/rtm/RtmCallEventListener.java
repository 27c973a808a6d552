/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

public interface RtmCallEventListener {
    void onLocalInvitationAccepted(LocalInvitation invitation, String response);

    void onLocalInvitationRefused(LocalInvitation invitation, String response);

    void onRemoteInvitationReceived(RemoteInvitation invitation);
}
