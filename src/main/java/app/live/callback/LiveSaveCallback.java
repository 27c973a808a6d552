/*
 * Forwards completion of a Parse save to LiveStreamingActivity.onStreamSaved, passing the
 * exception unchanged; it is null on success.
 */
package app.live.callback;

import com.mirorex.chatl.home.live.LiveStreamingActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class LiveSaveCallback implements SaveCallback {
    public final LiveStreamingActivity activity;

    public LiveSaveCallback(LiveStreamingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException parseException) {
        activity.onStreamSaved(parseException);
    }
}
