package app.rtc;

import android.util.Log;

/**
 * Logs how calls go: started, answered, ended and why.
 */
public class Analytics {
    /**
     * Writes one info line under the tag CallAnalytics: the event, a space, then the peer id.
     */
    public void onCallEvent(String event, String peerId) {
        Log.i("CallAnalytics", event + " " + peerId);
    }
}
