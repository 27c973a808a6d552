package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * Stored in the "Likes" class; each row says that from_user liked to_user, and "seen" tells
 * whether to_user has looked at it yet.
 */
@ParseClassName("Likes")
public class Like extends ParseObject {
    /**
     * Told the like found, or null when there is none.
     */
    public interface LikeCallback {
        void onResult(Like like);

        void onError(ParseException e);
    }

    /**
     * As LikeCallback, also given the user whom the lookup concerned.
     */
    public interface UserLikeCallback {
        void onResult(AppUser user, Like like);

        void onError(AppUser user, ParseException e);
    }

    public Like() {
        super("_Automatic");
    }

    public static ParseQuery<Like> getQuery() {
        return ParseQuery.getQuery(Like.class);
    }

    public static void notifyLikeResult(LikeCallback callback, Like like, ParseException e) {
        // Not-found is not an error here, so onResult gets null. A like that was found wins even
        // if an error came with it, and only other errors reach onError.
        if (like != null || e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) callback.onResult(like);
        else callback.onError(e);
    }

    public static void notifyUserLikeResult(UserLikeCallback callback, AppUser user,
                                              Like like, ParseException e) {
        // The same rule as notifyLikeResult, with the looked-up user passed through so the caller
        // knows which lookup answered.
        if (like != null || e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) callback.onResult(user, like);
        else callback.onError(user, e);
    }

    /**
     * Looks for the given user's like of the current user.
     */
    public static void checkLikedBy(AppUser user, UserLikeCallback callback) {
        ParseQuery<Like> query = getQuery();
        query.whereEqualTo("from_user", user);
        // The direction runs from the given user to the current user, so the current user's own
        // like of them is not found here.
        query.whereEqualTo("to_user", ParseUser.getCurrentUser());
        query.getFirstInBackground(new UserLikeQueryCallback(callback, user));
    }
}
