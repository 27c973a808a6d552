package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards an ObjectQueries get result unchanged to ObjectQueries.notifyObjectResult along with
 * the stored callback.
 */
public final class SecondaryQueryCallback implements GetCallback<ObjectQueries> {
    public final ObjectQueries.ObjectCallback callback;

    public SecondaryQueryCallback(ObjectQueries.ObjectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(ObjectQueries parseUser, ParseException e) {
        ObjectQueries.notifyObjectResult(callback, parseUser, e);
    }
}
