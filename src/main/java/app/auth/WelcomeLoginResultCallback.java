/*
 * Forwards the result of a Parse login to WelcomeActivity.handleLoginResult, unlike
 * WelcomeLoginCallback, which goes to handleLogin; the user and error pass through unchanged.
 */
package app.auth;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class WelcomeLoginResultCallback implements LogInCallback {
    public final WelcomeActivity activity;

    public WelcomeLoginResultCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseUser result, ParseException error) {
        activity.handleLoginResult(
                result,
                error
        );
    }
}
