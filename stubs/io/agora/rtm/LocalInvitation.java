/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

public class LocalInvitation {
    private String content;
    private String channelId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
