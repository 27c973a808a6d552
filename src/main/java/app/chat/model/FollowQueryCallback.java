package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a Follow get result to Follow.notifyFollowResult with the stored callback.
 */
public final class FollowQueryCallback implements GetCallback<Follow> {
    /**
     * Holds the caller's callback until the get answers, then hands both results over unchanged.
     */
    public final Follow.FollowCallback callback;

    public FollowQueryCallback(Follow.FollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Follow follow, ParseException e) {
        Follow.notifyFollowResult(callback, follow, e);
    }
}
