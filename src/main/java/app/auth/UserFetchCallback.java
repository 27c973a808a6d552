/*
 * Remembers the username a Parse user fetch was started for, so that when done fires the owner's
 * onUserFetched receives that username together with the fetched user and any error.
 */
package app.auth;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class UserFetchCallback implements GetCallback<ParseUser> {
    public final ProfileAuthHelper owner;
    public final String username;

    public UserFetchCallback(ProfileAuthHelper owner,
                             String username) {
        this.owner = owner;
        this.username = username;
    }

    /**
     * Takes the wider ParseObject type and casts back to ParseUser; done only passes a ParseUser
     * here, so the cast holds on that path.
     */
    public final void handleUserFetched(ParseObject user,
                                        ParseException error) {
        owner.onUserFetched(
                username,
                (ParseUser) user,
                error
        );
    }

    @Override
    public final void done(ParseUser result, ParseException error) {
        handleUserFetched(
                result,
                error
        );
    }
}
