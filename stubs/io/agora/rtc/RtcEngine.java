/*
 * Stand-in for Agora RTC (io.agora.rtc), a calling service with audio and video devices that
 * cannot be had here: only the members the app calls. No media flows.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Remembers the channel joined.
 */
public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channel;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * Always 0; Agora returns a negative code on failure.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    /**
     * For tests: the other user in the channel, uid, leaves it (reason 0: it quit).
     */
    public void peerLeaves(int uid) {
        mainThread.post(() -> handler.onUserOffline(uid, 0));
    }

    /**
     * For tests: the channel joined, or null.
     */
    public String getChannel() {
        return channel;
    }
}
