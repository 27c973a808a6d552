package app.chat.adapter;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.chat.model.ObjectQueries;

/**
 * Passes the save result, with its possibly null exception, to ErrorReporter together with the
 * captured target.
 */
public final class ProfileSaveCallback implements SaveCallback {
    public final ObjectQueries target;

    public ProfileSaveCallback(ObjectQueries target) {
        this.target = target;
    }

    @Override
    public final void done(ParseException e) {
        ErrorReporter.onSaved(this.target, e);
    }
}
