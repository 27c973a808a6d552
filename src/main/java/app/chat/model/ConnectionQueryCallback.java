package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a single Connections lookup to ParseUser2.notifyFavorite, which splits the outcome into
 * found, empty or error.
 */
public final class ConnectionQueryCallback implements GetCallback<ParseUser2> {
    public final ParseUser2.ConnectionCallback callback;

    public ConnectionQueryCallback(ParseUser2.ConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(ParseUser2 parseUser, ParseException e) {
        ParseUser2.notifyFavorite(callback, parseUser, e);
    }
}
