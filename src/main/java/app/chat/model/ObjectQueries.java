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
public class ObjectQueries extends ParseObject {
    /**
     * Told the like found, or null when there is none.
     */
    public interface ObjectCallback {
        void onResult(ObjectQueries like);

        void onError(ParseException e);
    }

    /**
     * Like ObjectCallback, also given the user whom the lookup concerned.
     */
    public interface UserObjectCallback {
        void onResult(AppUser user, ObjectQueries like);

        void onError(AppUser user, ParseException e);
    }

    public ObjectQueries() {
        super("_Automatic");
    }

    public static ParseQuery<ObjectQueries> getQuery() {
        return ParseQuery.getQuery(ObjectQueries.class);
    }

    public static void notifyObjectResult(ObjectCallback callback, ObjectQueries like, ParseException e) {
        if (like != null || e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) callback.onResult(like);
        else callback.onError(e);
    }

    public static void notifyUserObjectResult(UserObjectCallback callback, AppUser user,
                                              ObjectQueries like, ParseException e) {
        if (like != null || e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) callback.onResult(user, like);
        else callback.onError(user, e);
    }

    /**
     * Looks for the given user's like of the current user.
     */
    public static void checkLikedBy(AppUser user, UserObjectCallback callback) {
        ParseQuery<ObjectQueries> query = getQuery();
        query.whereEqualTo("from_user", user);
        query.whereEqualTo("to_user", ParseUser.getCurrentUser());
        query.getFirstInBackground(new UserQueryCallback(callback, user));
    }
}
