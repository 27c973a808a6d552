package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a single Connections lookup to Connection.notifyFavorite, which splits the outcome into
 * found, empty or error.
 */
public final class ConnectionQueryCallback implements GetCallback<Connection> {
    public final Connection.ConnectionCallback callback;

    public ConnectionQueryCallback(Connection.ConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Connection connection, ParseException e) {
        Connection.notifyFavorite(callback, connection, e);
    }
}
