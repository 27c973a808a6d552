package app.auth;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Save callback that forwards the error, null on success, to the welcome screen's error handler.
 */
public final class WelcomeSaveErrorHandler implements SaveCallback {
    public final WelcomeActivity activity;

    public WelcomeSaveErrorHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException error) {
        activity.onInstallationSaved(error);
    }
}
