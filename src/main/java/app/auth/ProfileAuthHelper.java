package app.auth;

import android.view.MenuItem;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.profile.EditProfileActivity;
import com.parse.ParseException;
import com.parse.ParseUser;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;

/**
 * The account steps of the profile editor: a new username is saved only when nobody has it, a new
 * password only after the current one logs in. Its toolbar's save item saves the profile.
 */
public class ProfileAuthHelper {
    public final EditProfileActivity activity;
    public String newPassword;
    public String currentPassword;

    public ProfileAuthHelper(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static void handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.edit_profile_save
                && Application.getInstance().currentActivity instanceof EditProfileActivity) {
            ((EditProfileActivity) Application.getInstance().currentActivity).saveProfile();
        }
    }

    /**
     * The lookup's answer comes back to onUserFetched together with this username.
     */
    public void changeUsername(String username) {
        ParseUser.getQuery().whereEqualTo("username", username).getFirstInBackground(new UserFetchCallback(this, username));
    }

    /**
     * The user found under the wanted username; none means it is free.
     */
    public void onUserFetched(String username, ParseUser user, ParseException e) {
        // Every outcome, whether taken, failed or saved, goes on to changePendingPassword, so a
        // refused username never stops the password step.
        AppUser me = AppUser.getCurrentUser();
        // Finding the current user under the name is not a clash, so keeping one's own username
        // still saves.
        if (user != null && !user.getObjectId().equals(me.getObjectId())) {
            AppUtils.showMessage(activity, activity.getString(R.string.signup_username_taken), true);
            changePendingPassword();
        } else if (user == null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
            // Any error other than not-found leaves the username unchanged.
            AppUtils.showMessage(activity, activity.getString(R.string.error_ocurred), true);
            changePendingPassword();
        } else {
            me.setUsername(username);
            // The password step is started from this save's callback, so it begins only after the
            // username save has answered.
            me.saveInBackground(saved -> {
                activity.onAccountSaved(saved);
                changePendingPassword();
            });
        }
    }

    /**
     * The new password given with the profile, if any, once the username step is done.
     */
    public void changePendingPassword() {
        if (!newPassword.isEmpty()) {
            changePassword(currentPassword, newPassword);
        }
    }

    public void changePassword(String currentPassword, String newPassword) {
        // Kept for handleLogin, which sets it once the login answers.
        this.newPassword = newPassword;
        // Logging in with the current username and the given password proves the current password
        // before anything changes.
        ParseUser.logInInBackground(AppUser.getCurrentUser().getUsername(), currentPassword, new ProfileLoginCallback(this));
    }

    /**
     * The check of the current password.
     */
    public void handleLogin(ParseUser user, ParseException e) {
        // A failed login means the current password was wrong, and the password stays as it was.
        if (user == null) {
            AppUtils.showMessage(activity, activity.getString(R.string.login_invalid), true);
        } else {
            user.setPassword(newPassword);
            user.saveInBackground(activity::onAccountSaved);
        }
    }
}
