package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a Like get result unchanged to Like.notifyLikeResult along with
 * the stored callback.
 */
public final class LikeQueryCallback implements GetCallback<Like> {
    public final Like.LikeCallback callback;

    public LikeQueryCallback(Like.LikeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Like like, ParseException e) {
        // Both the like and the error pass on exactly as Parse gives them; notifyLikeResult
        // decides what each case means.
        Like.notifyLikeResult(callback, like, e);
    }
}
