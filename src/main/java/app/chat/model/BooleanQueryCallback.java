package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a Parse get result to Connection.notifyBooleanResult, which turns found or not-found
 * into a yes/no answer.
 */
public final class BooleanQueryCallback implements GetCallback<Connection> {
    public final Connection.BooleanCallback callback;

    public BooleanQueryCallback(Connection.BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Connection connection, ParseException e) {
        Connection.notifyBooleanResult(callback, connection, e);
    }
}
