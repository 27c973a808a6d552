/*
 * Adapts a Parse login callback to ProfileAuthHelper: done hands the logged-in user and the
 * ParseException to the owner's handleLogin unchanged, without checking either.
 */
package app.auth;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class ProfileLoginCallback
        implements LogInCallback {
    public final ProfileAuthHelper owner;

    public ProfileLoginCallback(ProfileAuthHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void done(ParseUser result, ParseException error) {
        owner.handleLogin(
                result,
                error
        );
    }
}
