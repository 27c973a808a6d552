package com.mirorex.chatl.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.HomeActivity;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Date;

import app.auth.WelcomeLoginCallback;
import app.auth.WelcomeLoginResultCallback;
import app.auth.WelcomeSaveCompletionHandler;
import app.auth.WelcomeInstallationSaveCallback;
import app.auth.WelcomeSaveResultCallback;
import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.login.ParseLoginIntentBuilder;

/**
 * The signed-out screen: logs in with username and password, or opens the sign-up screen.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Passed to the sign-up screen; login itself does not check the length.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int REQUEST_SIGNUP = 1;

    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        usernameInput = findViewById(R.id.welcome_username);
        passwordInput = findViewById(R.id.welcome_password);
        loginButton = findViewById(R.id.welcome_login);
        loginButton.setOnClickListener(v -> login());
        findViewById(R.id.welcome_signup).setOnClickListener(v -> openSignup());

        // A session kept on this device is checked with the server before it is used again.
        ParseUser kept = ParseUser.getCurrentUser();
        // Only a kept user with a session token is checked; otherwise the form waits for input.
        if (kept != null && kept.getSessionToken() != null) {
            ParseUser.becomeInBackground(kept.getSessionToken(), new WelcomeLoginResultCallback(this));
        }
    }

    public void login() {
        // The username is trimmed but the password is not, so spaces in a password count.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            AppUtils.showMessage(this, getString(R.string.login_empty_fields), true);
            return;
        }
        // Stays disabled until handleLogin turns it back on, so a second tap cannot start a second
        // login.
        loginButton.setEnabled(false);
        ParseUser.logInInBackground(username, password, new WelcomeLoginCallback(this));
    }

    public void openSignup() {
        ParseLoginIntentBuilder builder = new ParseLoginIntentBuilder(this);
        builder.loginConfig.parseSignupMinPasswordLength = MIN_PASSWORD_LENGTH;
        builder.loginConfig.parseSignupNameFieldEnabled = true;
        startActivityForResult(builder.buildIntent(), REQUEST_SIGNUP);
    }

    /**
     * A new user signed up: this device is linked to them as after a login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK) {
            // After sign-up the new user is already current, so it takes the login path with no
            // error.
            handleLogin(ParseUser.getCurrentUser(), null);
        }
    }

    /**
     * Result of the username and password login. A user blocked by the admin is signed out again;
     * otherwise this device's installation is linked to the user, so pushes reach it.
     */
    public void handleLogin(ParseUser user, ParseException e) {
        // Turned back on first, for every outcome, including the sign-up path where it was never
        // turned off.
        loginButton.setEnabled(true);
        if (user == null) {
            AppUtils.showMessage(this, getString(loginErrorText(e)), true);
        } else if (((AppUser) user).isBlockedByAdmin()) {
            AppUtils.showMessage(this, getString(R.string.user_blocked_by_admin), true);
            // Logged out after the message, so the blocked user stays signed out.
            ParseUser.logOut();
        } else {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", user);
            installation.saveInBackground(new WelcomeInstallationSaveCallback(this));
        }
    }

    /**
     * Result of saving the installation. Without it pushes miss this device, which does not stop
     * the sign-in: the user's last online time is saved and home follows.
     */
    public void onInstallationSaved(ParseException e) {
        AppUser user = (AppUser) ParseUser.getCurrentUser();
        if (e == null) {
            // Linked on the user only when the installation save has succeeded.
            user.setInstallation(ParseInstallation.getCurrentInstallation());
        } else {
            Log.w("WelcomeActivity", "installation not saved", e);
        }
        user.setLastOnline(new Date());
        user.saveInBackground(new WelcomeSaveCompletionHandler(this));
    }

    /**
     * The signed-in user's save finished; home opens either way.
     */
    public void handleSaveCompleted(ParseException e) {
        if (e != null) {
            Log.w("WelcomeActivity", "user not saved", e);
        }
        AppUtils.navigateTo(this, HomeActivity.class);
    }

    /**
     * Result of checking the kept session. A session the server no longer knows is dropped.
     */
    public void handleLoginResult(ParseUser user, ParseException e) {
        if (user == null) {
            // Dropping the kept user leaves the form ready for a fresh sign-in.
            ParseUser.logOut();
        } else {
            ((AppUser) user).setLastOnline(new Date());
            user.saveInBackground(new WelcomeSaveResultCallback(this));
        }
    }

    /**
     * The kept session's user was saved: home opens, or the save's error shows.
     */
    public void handleSaveResult(ParseException e) {
        if (e == null) {
            AppUtils.navigateTo(this, HomeActivity.class);
        } else {
            AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
        }
    }

    /**
     * Parse reports a wrong username or password as OBJECT_NOT_FOUND. Every other code except a
     * failed connection gets the general message.
     */
    public static int loginErrorText(ParseException e) {
        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) return R.string.login_invalid;
        if (e.getCode() == ParseException.CONNECTION_FAILED) return R.string.not_internet_connection;
        return R.string.error_ocurred;
    }
}
