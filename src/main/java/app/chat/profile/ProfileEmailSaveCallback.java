/*
 * Relays the result of the profile's email save to ProfileFragment.onEmailVerificationSaved, which
 * hides the progress and reports success or an error.
 */
package app.chat.profile;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ProfileEmailSaveCallback implements SaveCallback {

    public final ProfileFragment profileFragment;

    public ProfileEmailSaveCallback(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public final void done(ParseException exception) {
        profileFragment.onEmailVerificationSaved(exception);
    }
}
