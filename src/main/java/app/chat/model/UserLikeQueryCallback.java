package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Like the other query callbacks, but also keeps the AppUser given at construction so the result
 * handler knows which user the lookup concerned.
 */
public final class UserLikeQueryCallback implements GetCallback<Like> {
    public final Like.UserLikeCallback callback;
    public final AppUser user;

    /**
     * The user is fixed here, once per lookup, and travels with whatever result comes back.
     */
    public UserLikeQueryCallback(Like.UserLikeCallback callback, AppUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void done(Like like, ParseException e) {
        // The query result alone does not say which user was asked about, so the stored user goes
        // along with it.
        Like.notifyUserLikeResult(callback, user, like, e);
    }
}
