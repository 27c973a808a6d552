/*
 * Loads the current user's profile into a set of text fields, a height field, the username and two
 * password fields. saveProfile writes the fields back. It starts the background profile save and
 * then hands the account changes to ProfileAuthHelper. A username change goes first, otherwise the
 * pending password step runs straight away. Results of the profile save are reported through
 * onProfileSaved. onAccountSaved gives the same kind of message for account saves.
 */
package com.mirorex.chatl.home.profile;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.parse.ParseException;

import app.auth.ProfileAuthHelper;
import app.auth.ProfileMenuListener;
import app.chat.model.AppUser;
import app.chat.util.AppUtils;

/**
 * Edits the own profile: the about text and the profile_* fields, and the username and password.
 */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * The text fields and the AppUser keys they edit.
     */
    public static final int[] FIELD_VIEWS = {R.id.edit_about, R.id.edit_relationship, R.id.edit_sexuality,
            R.id.edit_smoking, R.id.edit_honestly_want, R.id.edit_drinking, R.id.edit_kids, R.id.edit_living,
            R.id.edit_body_type};
    /**
     * FIELD_KEYS[i] pairs with FIELD_VIEWS[i]. Both loops run to FIELD_KEYS.length, so the arrays
     * must keep the same order and length, or a view would be read for the wrong key or the index
     * would run out.
     */
    public static final String[] FIELD_KEYS = {"aboutMe", "profile_relationship", "profile_sexuality",
            "profile_smoking", "profile_honestly_want", "profile_drinking", "profile_kids", "profile_living",
            "profile_boty_type"};

    public AppUser user;
    /**
     * Carries the typed passwords into the username and password steps that saveProfile starts.
     */
    public ProfileAuthHelper authHelper;
    public EditText heightInput;
    public EditText usernameInput;
    public EditText currentPasswordInput;
    public EditText newPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_profile);
        toolbar.inflateMenu(R.menu.menu_edit_profile);
        toolbar.setOnMenuItemClickListener(ProfileMenuListener.INSTANCE);
        user = AppUser.getCurrentUser();
        authHelper = new ProfileAuthHelper(this);
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            ((EditText) findViewById(FIELD_VIEWS[i])).setText(user.getString(FIELD_KEYS[i]));
        }
        heightInput = findViewById(R.id.edit_body_height);
        // A height of 0 or less is left blank instead of showing "0".
        if (user.getProfileBodyHeight() > 0) {
            heightInput.setText(String.valueOf(user.getProfileBodyHeight()));
        }
        usernameInput = findViewById(R.id.edit_username);
        usernameInput.setText(user.getUsername());
        currentPasswordInput = findViewById(R.id.edit_current_password);
        newPasswordInput = findViewById(R.id.edit_new_password);
    }

    /**
     * Saves the profile fields; a changed username and a new password go through their checks.
     */
    public void saveProfile() {
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            // Every field is stored trimmed, empty ones included, so clearing a field saves "" for
            // its key.
            user.put(FIELD_KEYS[i], ((EditText) findViewById(FIELD_VIEWS[i])).getText().toString().trim());
        }
        String height = heightInput.getText().toString().trim();
        // An empty height keeps the stored value. Text that is not an integer, such as "1.8",
        // makes parseInt throw before any save starts.
        if (!height.isEmpty()) {
            user.put("profile_body_height", Integer.parseInt(height));
        }
        // The profile save runs in the background while the account steps below start at once, so
        // the two outcomes are reported separately.
        user.saveInBackground(this::onProfileSaved);
        String username = usernameInput.getText().toString().trim();
        // The password check logs in again, so it waits until the username step is done.
        authHelper.newPassword = newPasswordInput.getText().toString();
        authHelper.currentPassword = currentPasswordInput.getText().toString();
        // The username step runs only for a non-empty name that differs from the stored one;
        // otherwise only the password step runs.
        if (!username.isEmpty() && !username.equals(user.getUsername())) {
            authHelper.changeUsername(username);
        } else {
            authHelper.changePendingPassword();
        }
    }

    public void onProfileSaved(ParseException e) {
        // The last argument is true only when the save failed.
        AppUtils.showMessage(this, getString(e == null ? R.string.profile_saved : R.string.error_ocurred), e != null);
    }

    public void onAccountSaved(ParseException e) {
        AppUtils.showMessage(this, getString(e == null ? R.string.account_saved : R.string.error_ocurred), e != null);
    }
}
