package app.auth;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Save callback that forwards the installation save's error, null on success, to the welcome
 * screen.
 */
public final class WelcomeInstallationSaveCallback implements SaveCallback {
    /**
     * Holds the welcome screen until the save answers, and the result goes to onInstallationSaved
     * whether or not the save failed.
     */
    public final WelcomeActivity activity;

    public WelcomeInstallationSaveCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException error) {
        activity.onInstallationSaved(error);
    }
}
