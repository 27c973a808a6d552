/*
 * Shows the account screen for the current Parse user. Users whose has_password flag is false get
 * an email form that saves the address and then requests a password reset mail; users with the
 * flag set get a sign-out button instead. Every network step runs in the background, with a
 * progress indicator shown before it starts and hidden in its callback. Sign-out runs in a fixed
 * order: the user is saved with a SignOutCallback, onLogoutPrepared logs out when that save
 * reports no error, and onSignOutResult opens the welcome screen on a fresh task.
 */
package com.mirorex.chatl.home.settings.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.util.AppUtils;
import app.chat.model.AppUser;
import app.chat.core.ui.settings.account.SignOutCallback;

public class AccountActivity extends AppCompatActivity {

    /**
     * When a user is present, has_password decides which one of these two layouts is visible; the
     * other is set to GONE.
     */
    public LinearLayout passwordResetLayout, signOutLayout;
    public EditText emailField;
    public AppCompatButton passwordResetButton, signOutButton;
    public Toolbar toolbar;
    /**
     * Read once in onCreate and shared by every click handler and callback below, which use it
     * without a null check.
     */
    public AppUser user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_account);

        toolbar = findViewById(R.id.toolbar);
        passwordResetLayout = findViewById(R.id.get_password_layout);
        signOutLayout = findViewById(R.id.signout_layout);
        emailField = findViewById(R.id.accountEmail);
        passwordResetButton = findViewById(R.id.accountGetPassword);
        signOutButton = findViewById(R.id.accountSignOut);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.account));
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // Parse returns null when nobody is logged in, in which case both layouts keep their
        // layout-file visibility. The cast succeeds only if the current user object is an AppUser.
        user = (AppUser) ParseUser.getCurrentUser();
        if (user != null) {
            // getBoolean reads a missing field as false, so a user without the flag is shown the
            // reset form.
            if (user.getBoolean("has_password")) {
                passwordResetLayout.setVisibility(View.GONE);
                signOutLayout.setVisibility(View.VISIBLE);
            } else {
                passwordResetLayout.setVisibility(View.VISIBLE);
                signOutLayout.setVisibility(View.GONE);
                // The field is prefilled only when an address is stored, so an empty value leaves
                // the form blank.
                if (!user.getEmailAddress().isEmpty()) {
                    emailField.setText(user.getEmailAddress());
                }
            }
        }

        passwordResetButton.setOnClickListener(v -> {
            String email = emailField.getText().toString().replaceAll(" ", "").trim();
            // The emptiness check comes first so an empty field gets its own message instead of
            // the invalid-format one.
            if (email.length() == 0) {
                emailField.setError(getString(R.string.email_empty));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(getString(R.string.invalid_email));
            } else {
                submitEmail(email);
            }
        });

        signOutButton.setOnClickListener(this::signOut);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void submitEmail(String email) {
        AppUtils.showProgress(this, false);
        // A new address is saved first; the reset mail is requested once the save succeeds
        if (user.getEmailAddress().isEmpty()
                || !user.getEmailAddress().equals(email)) {
            // The new email is set locally before the save. If the save fails, it is reverted, so
            // the next tap saves it again.
            user.put("email", email);
            user.saveInBackground(
                    (ParseException e) -> {
                        if (e == null) {
                            // The reset is requested only after the new address has been saved on
                            // the server.
                            requestPasswordReset(email);
                        } else {
                            user.revert("email");
                            AppUtils.hideProgress(AccountActivity.this);
                            AppUtils.showMessage(AccountActivity.this, getString(R.string.error_ocurred), true);
                        }});

        }
        else {
            // The typed address equals the stored one, so nothing needs saving and the reset mail
            // is requested directly.
            ParseUser.requestPasswordResetInBackground(email, e -> {
                if (e == null) {
                    // Setting has_password means the sign-out layout is shown the next time this
                    // screen opens. The save is fired without waiting for its result.
                    user.setHasPassword(true);
                    user.saveInBackground();
                    AppUtils.hideProgress(AccountActivity.this);
                    AppUtils.showMessage(AccountActivity.this, getString(R.string.email_newpass_sent), false);
                } else {
                    AppUtils.hideProgress(AccountActivity.this);
                    AppUtils.showMessage(AccountActivity.this, getString(R.string.error_ocurred), true);
                }
            });
        }
    }

    /**
     * Runs only after a successful email save in submitEmail. Its success and failure handling
     * matches the direct-reset branch there.
     */
    public void requestPasswordReset(String email) {
        ParseUser.requestPasswordResetInBackground(email, e -> {
            if (e == null) {
                user.setHasPassword(true);
                user.saveInBackground();
                AppUtils.hideProgress(AccountActivity.this);
                AppUtils.showMessage(AccountActivity.this, getString(R.string.email_newpass_sent), false);
            } else {
                AppUtils.hideProgress(AccountActivity.this);
                AppUtils.showMessage(AccountActivity.this, getString(R.string.error_ocurred), true);
            }
        });
    }

    /**
     * Clears the local cache and removes the installation field, then saves the user. The progress
     * indicator stays up until the logout error paths or onSignOutResult hide it.
     */
    public void signOut(View view) {
        AppUtils.showProgress(this, false);
        AppUtils.clearCache();
        // Detach the installation from the user before logging out
        user.remove("installation");
        user.saveInBackground(new SignOutCallback(this));
    }

    /**
     * Receives the result of the save started by signOut. If the save failed, the user stays
     * logged in and only an error message is shown.
     */
    public void onLogoutPrepared(ParseException e) {
        if (e == null) {
            ParseUser.logOutInBackground(this::onSignOutResult);
        } else {
            AppUtils.hideProgress(AccountActivity.this);
            AppUtils.showMessage(AccountActivity.this, getString(R.string.error_ocurred), true);
        }
    }

    public void onSignOutResult(ParseException e) {
        if (e == null) {
            AppUtils.hideProgress(AccountActivity.this);
            AppUtils.showMessage(AccountActivity.this, getString(R.string.profile_account_signout_success), false);
            Intent intent = new Intent(AccountActivity.this, WelcomeActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the existing back stack, so pressing back on
            // the welcome screen cannot return to logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            AppUtils.hideProgress(AccountActivity.this);
            AppUtils.showMessage(AccountActivity.this, getString(R.string.error_ocurred), true);
        }
    }
}
