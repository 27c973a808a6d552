/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

import android.content.Context;

public class RtmClient {
    private final RtmCallManager callManager = new RtmCallManager();

    /**
     * Never calls the listener, unlike Agora.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }
}
