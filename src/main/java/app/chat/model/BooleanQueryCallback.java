package app.chat.model;

import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Forwards a Parse get result to ParseUser2.notifyBooleanResult, which turns found or not-found
 * into a yes/no answer.
 */
public final class BooleanQueryCallback implements GetCallback<ParseUser2> {
    public final ParseUser2.BooleanCallback callback;

    public BooleanQueryCallback(ParseUser2.BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(ParseUser2 parseUser, ParseException e) {
        ParseUser2.notifyBooleanResult(callback, parseUser, e);
    }
}
