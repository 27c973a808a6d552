package app.rtc;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

/**
 * What the call screens share: the call's settings, the media engine and the signalling client.
 */
public class AppComponent {
    /**
     * Application stores the incoming invitation here as soon as one arrives.
     */
    public final CallConfig callConfig = new CallConfig();
    public final Analytics analytics = new Analytics();
    public final RtcEngine rtcEngine;
    public final RtmClient rtmClient;

    public AppComponent(RtcEngine rtcEngine, RtmClient rtmClient) {
        this.rtcEngine = rtcEngine;
        this.rtmClient = rtmClient;
    }

    /**
     * Asks the signalling client on every call; the manager is not cached here.
     */
    public RtmCallManager getCallManager() {
        return rtmClient.getRtmCallManager();
    }
}
