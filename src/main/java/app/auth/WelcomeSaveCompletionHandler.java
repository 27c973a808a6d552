/*
 * Forwards a Parse save's outcome to WelcomeActivity.handleSaveCompleted, passing the
 * ParseException, which is null when the save succeeded, unchanged.
 */
package app.auth;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class WelcomeSaveCompletionHandler implements SaveCallback {
    public final WelcomeActivity activity;

    public WelcomeSaveCompletionHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException error) {
        activity.handleSaveCompleted(error);
    }
}
