/*
 * Reads the minimum password length and whether a name is asked for from the intent, checks the
 * form, and creates an AppUser with Parse's sign-up. Success returns RESULT_OK and finishes, and
 * any failure shows a message chosen from the error code. The submit button stays disabled while a
 * sign-up runs.
 */
package com.mirorex.chatl.authUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;

/**
 * Signs a new user up with the options that app.login.ParseLoginIntentBuilder puts in the intent,
 * then goes back to the welcome screen, which opens home.
 */
public class AngopapoSignupActivity extends AppCompatActivity {
    /**
     * Intent keys read in onCreate; when the intent lacks them the defaults there apply.
     */
    public static final String EXTRA_MIN_PASSWORD_LENGTH =
            "com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_MIN_PASSWORD_LENGTH";
    public static final String EXTRA_NAME_FIELD_ENABLED =
            "com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_NAME_FIELD_ENABLED";

    public EditText usernameInput;
    public EditText passwordInput;
    public EditText emailInput;
    public EditText nameInput;
    public Button submitButton;
    public int minPasswordLength;
    public boolean nameFieldEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Without the extra the limit is WelcomeActivity.MIN_PASSWORD_LENGTH, which is 6.
        minPasswordLength = getIntent().getIntExtra(EXTRA_MIN_PASSWORD_LENGTH, WelcomeActivity.MIN_PASSWORD_LENGTH);
        nameFieldEnabled = getIntent().getBooleanExtra(EXTRA_NAME_FIELD_ENABLED, false);
        usernameInput = findViewById(R.id.signup_username);
        passwordInput = findViewById(R.id.signup_password);
        emailInput = findViewById(R.id.signup_email);
        nameInput = findViewById(R.id.signup_name);
        // GONE rather than INVISIBLE, so the hidden field takes no room in the layout.
        nameInput.setVisibility(nameFieldEnabled ? View.VISIBLE : View.GONE);
        submitButton = findViewById(R.id.signup_submit);
        submitButton.setOnClickListener(v -> signUp());
    }

    public void signUp() {
        // Username and email are trimmed but the password is not, so its spaces count toward the
        // minimum length.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String email = emailInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        // The name counts as required only when its field is shown.
        if (username.isEmpty() || password.isEmpty() || (nameFieldEnabled && name.isEmpty())) {
            AppUtils.showMessage(this, getString(R.string.signup_empty_fields), true);
            return;
        }
        // With a minimum of 6, "abc12" (5 characters) stops here and the message names the number
        // 6.
        if (password.length() < minPasswordLength) {
            AppUtils.showMessage(this, getString(R.string.signup_password_too_short, minPasswordLength), true);
            return;
        }
        AppUser user = new AppUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setHasPassword(true);
        // New users find people around the device's location until they choose a city.
        user.setPrefLocationType(true);
        // Email is optional and is set only when something was typed.
        if (!email.isEmpty()) {
            user.setEmail(email);
        }
        if (nameFieldEnabled) {
            // The same name is stored under both keys.
            user.put("name", name);
            user.put("first_name", name);
        }
        // Blocks a second sign-up while the first is in flight; onSignedUp enables it again
        // whatever the outcome.
        submitButton.setEnabled(false);
        user.signUpInBackground(this::onSignedUp);
    }

    public void onSignedUp(ParseException e) {
        submitButton.setEnabled(true);
        if (e == null) {
            // The welcome screen links this device to the new user and opens home.
            setResult(RESULT_OK);
            finish();
        } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
            AppUtils.showMessage(this, getString(R.string.signup_username_taken), true);
        } else if (e.getCode() == ParseException.EMAIL_TAKEN) {
            AppUtils.showMessage(this, getString(R.string.signup_email_taken), true);
        } else {
            AppUtils.showMessage(this, getString(WelcomeActivity.loginErrorText(e)), true);
        }
    }
}
