package app.chat.adapter;

import com.parse.ParseException;

/**
 * Routes a failed save to the handler that asked for it.
 */
public final class ErrorHandlers {
    public interface ErrorHandler {
        void onError(ParseException e);
    }

    private ErrorHandlers() {
    }

    public static void onSaved(ErrorHandler handler, ParseException e) {
        // A successful save, with null e, reaches no handler at all.
        if (e != null) {
            handler.onError(e);
        }
    }
}
