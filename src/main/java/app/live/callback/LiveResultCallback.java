/*
 * Ties a gift to a Parse cloud-function completion, so that LiveStreamingActivity.onGiftResult
 * knows which gift the returned string or exception belongs to.
 */
package app.live.callback;

import com.mirorex.chatl.home.live.LiveStreamingActivity;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.chat.model.Gift;

public final class LiveResultCallback implements FunctionCallback<String> {
    public final LiveStreamingActivity activity;
    public final Gift gift;

    public LiveResultCallback(LiveStreamingActivity activity, Gift gift) {
        this.activity = activity;
        this.gift = gift;
    }

    @Override
    public final void done(String result, ParseException e) {
        activity.onGiftResult(gift, result, e);
    }
}
