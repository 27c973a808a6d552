/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId;
    private final String content;
    private final String channelId;

    RemoteInvitation(String callerId, String content, String channelId) {
        this.callerId = callerId;
        this.content = content;
        this.channelId = channelId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getChannelId() {
        return channelId;
    }
}
