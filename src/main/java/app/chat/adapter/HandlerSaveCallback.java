/*
 * Passes the result of a Parse save to the app's error handlers: when the save finishes, the
 * stored handler and any ParseException go to ErrorHandlers.onSaved.
 */
package app.chat.adapter;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class HandlerSaveCallback implements SaveCallback {
    public final ErrorHandlers.ErrorHandler handler;

    public HandlerSaveCallback(ErrorHandlers.ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void done(ParseException e) {
        ErrorHandlers.onSaved(this.handler, e);
    }
}
