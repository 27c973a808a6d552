package app.chat.core.ui.settings.account;

import com.mirorex.chatl.home.settings.account.AccountActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * The save that detaches the installation before signing out; the account screen then logs out.
 */
public final class SignOutCallback implements SaveCallback {
    public final AccountActivity activity;

    public SignOutCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        // Runs on success and failure alike; onLogoutPrepared receives the error, which is null
        // when the save worked.
        activity.onLogoutPrepared(e);
    }
}
