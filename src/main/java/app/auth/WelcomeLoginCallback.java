/*
 * Forwards the result of a Parse login to WelcomeActivity.handleLogin, passing the user and the
 * ParseException through unchanged so the activity decides how to react to each.
 */
package app.auth;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class WelcomeLoginCallback implements LogInCallback {
    public final WelcomeActivity activity;

    public WelcomeLoginCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseUser result, ParseException error) {
        activity.handleLogin(
                result,
                error
        );
    }
}
