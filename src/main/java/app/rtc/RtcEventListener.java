/*
 * Declares the callbacks an implementer receives for call events. These cover invitations that are
 * received, sent, accepted, refused, canceled or failed; peer presence and departure; remote users
 * going offline; and video size, stream status, network quality and last-mile probe results.
 */
package app.rtc;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public interface RtcEventListener {
    void onVideoSizeChanged(int uid, int width, int height, int elapsed);

    void onRemoteInvitationReceived(RemoteInvitation invitation);

    /**
     * Catch-all for events that have no dedicated method; what args holds depends on type.
     */
    void onEvent(int type, Object... args);

    void onUserOffline(int uid, int reason);

    void onPeerLeft(String peerId);

    void onLocalInvitationSent(LocalInvitation invitation);

    void onLocalInvitationRefused(LocalInvitation invitation, String description);

    void onRemoteInvitationAccepted(RemoteInvitation invitation);

    void onPeerStatus(String peerId, boolean online);

    void onNetworkQuality(int uid, int quality);

    void onLocalInvitationCanceled(LocalInvitation localInvitation);

    void onConnectionLost(int uid);

    void onLocalInvitationAccepted(LocalInvitation invitation, String channelId);

    void onStreamStatus(String streamId, int uid, int status);

    void onLocalInvitationFailed(String peerId, ErrorInfo errorInfo);

    void onLastmileProbe(IRtcEngineEventHandler.LastmileProbeResult result);
}
