package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Stored in the "Followers" class; each row says that from_author follows the streamer
 * to_author, so the rows whose to_author is a user are that user's followers.
 */
@ParseClassName("Followers")
public class Follow extends ParseObject {
    public interface FollowCallback {
        void onFound(Follow follow);

        void onEmpty();

        void onError(ParseException e);
    }

    public Follow() {
        super("_Automatic");
    }

    public static ParseQuery<Follow> getQuery() {
        return ParseQuery.getQuery(Follow.class);
    }

    /**
     * A missing row with no error, or with a not-found error, calls onEmpty; any other error goes
     * to onError.
     */
    public static void notifyFollowResult(FollowCallback callback, Follow follow, ParseException e) {
        if (follow != null) callback.onFound(follow);
        else if (e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) callback.onEmpty();
        else callback.onError(e);
    }
}
