package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Like the other query callbacks, but also keeps the AppUser given at construction so the result
 * handler knows which user the lookup concerned.
 */
public final class UserQueryCallback implements GetCallback<ObjectQueries> {
    public final ObjectQueries.UserObjectCallback callback;
    public final AppUser user;

    public UserQueryCallback(ObjectQueries.UserObjectCallback callback, AppUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void done(ObjectQueries parseUser, ParseException e) {
        ObjectQueries.notifyUserObjectResult(callback, user, parseUser, e);
    }
}
