/*
 * Stand-in for Agora RTC (io.agora.rtc), a calling service with audio and video devices that
 * cannot be had here: only the members the app calls. No media flows.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onUserOffline(int uid, int reason) {
    }

    public static class LastmileProbeResult {
    }
}
