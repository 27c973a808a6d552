/*
 * Builds an explicit Intent for AngopapoSignupActivity whose extras mirror a ParseLoginConfig.
 * Callers construct it with a Context, set fields on the public loginConfig, then call
 * buildIntent. Each config field is a boxed or reference type, and buildIntent writes an extra
 * only for the fields that are non-null, using keys in the ParseLoginActivity namespace.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirorex.chatl.authUtils.AngopapoSignupActivity;
import com.parse.ui.login.ParseLoginConfig;

import java.util.Collection;

public class ParseLoginIntentBuilder {
    /**
     * Read only inside buildIntent, so edits made afterward do not change an intent already
     * returned.
     */
    public ParseLoginConfig loginConfig;

    /**
     * Supplies the package for the intent's component; it must be non-null before buildIntent is
     * called.
     */
    public Context context;

    public ParseLoginIntentBuilder(Context mainContext){
        loginConfig = new ParseLoginConfig();
        context = mainContext;
    }

    /**
     * Create an intent to start the signup activity, carrying the login configuration as extras
     *
     * @return Intent object that is used to start {@link AngopapoSignupActivity}
     */
    public Intent buildIntent() {
        Intent intent = new Intent(context, AngopapoSignupActivity.class);

        // All options go into one Bundle, which is attached with putExtras at the end.
        Bundle bundle = new Bundle();
        // The null check comes before putInt because unboxing a null Integer would throw
        // NullPointerException.
        Integer appLogo = loginConfig.appLogo;
        if (appLogo != null) {
            bundle.putInt("com.parse.ui.login.ParseLoginActivity.APP_LOGO", appLogo);
        }
        // The Boolean fields follow the same pattern: an unset flag leaves no extra rather than
        // writing false.
        Boolean parseLoginEnabled = loginConfig.parseLoginEnabled;
        if (parseLoginEnabled != null) {
            bundle.putBoolean("com.parse.ui.login.ParseLoginActivity.PARSE_LOGIN_ENABLED", parseLoginEnabled);
        }
        // putCharSequence stores the text as given rather than converting it to a String.
        CharSequence parseLoginButtonText = loginConfig.parseLoginButtonText;
        if (parseLoginButtonText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.PARSE_LOGIN_BUTTON_TEXT",
                    parseLoginButtonText);
        }
        CharSequence parseSignupButtonText = loginConfig.parseSignupButtonText;
        if (parseSignupButtonText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_BUTTON_TEXT",
                    parseSignupButtonText);
        }
        CharSequence parseLoginHelpText = loginConfig.parseLoginHelpText;
        if (parseLoginHelpText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.PARSE_LOGIN_HELP_TEXT", parseLoginHelpText);
        }
        // The key ends in INVALID_CREDENTIALS_TEXT even though the config field names toast text,
        // so the key and the field name differ.
        CharSequence parseLoginInvalidCredentialsToastText = loginConfig.parseLoginInvalidCredentialsToastText;
        if (parseLoginInvalidCredentialsToastText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.PARSE_LOGIN_INVALID_CREDENTIALS_TEXT",
                    parseLoginInvalidCredentialsToastText);
        }
        Boolean parseLoginEmailAsUsername = loginConfig.parseLoginEmailAsUsername;
        if (parseLoginEmailAsUsername != null) {
            bundle.putBoolean("com.parse.ui.login.ParseLoginActivity.PARSE_LOGIN_EMAIL_AS_USERNAME",
                    parseLoginEmailAsUsername);
        }
        // No range check is made here, so zero or negative lengths are written as given.
        Integer parseSignupMinPasswordLength = loginConfig.parseSignupMinPasswordLength;
        if (parseSignupMinPasswordLength != null) {
            bundle.putInt("com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_MIN_PASSWORD_LENGTH",
                    parseSignupMinPasswordLength);
        }
        CharSequence parseSignupSubmitButtonText = loginConfig.parseSignupSubmitButtonText;
        if (parseSignupSubmitButtonText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_SUBMIT_BUTTON_TEXT",
                    parseSignupSubmitButtonText);
        }
        Boolean parseSignupNameFieldEnabled = loginConfig.parseSignupNameFieldEnabled;
        if (parseSignupNameFieldEnabled != null) {
            bundle.putBoolean("com.parse.ui.login.ParseLoginActivity.PARSE_SIGNUP_NAME_FIELD_ENABLED",
                    parseSignupNameFieldEnabled);
        }
        Boolean facebookLoginEnabled = loginConfig.facebookLoginEnabled;
        if (facebookLoginEnabled != null) {
            bundle.putBoolean("com.parse.ui.login.ParseLoginActivity.FACEBOOK_LOGIN_ENABLED", facebookLoginEnabled);
        }
        CharSequence facebookLoginButtonText = loginConfig.facebookLoginButtonText;
        if (facebookLoginButtonText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.FACEBOOK_LOGIN_BUTTON_TEXT",
                    facebookLoginButtonText);
        }
        // toArray with a zero-length String[] returns a new array sized to the collection, so two
        // permissions give a two-element array; a non-String element makes it throw
        // ArrayStoreException.
        Collection facebookLoginPermissions = loginConfig.facebookLoginPermissions;
        if (facebookLoginPermissions != null) {
            bundle.putStringArray("com.parse.ui.login.ParseLoginActivity.FACEBOOK_LOGIN_PERMISSIONS_STRING_ARRAY",
                    (String[]) facebookLoginPermissions.toArray(new String[0]));
        }
        Boolean twitterLoginEnabled = loginConfig.twitterLoginEnabled;
        if (twitterLoginEnabled != null) {
            bundle.putBoolean("com.parse.ui.login.ParseLoginActivity.TWITTER_LOGIN_ENABLED", twitterLoginEnabled);
        }
        CharSequence twitterLoginButtonText = loginConfig.twitterLoginButtonText;
        if (twitterLoginButtonText != null) {
            bundle.putCharSequence("com.parse.ui.login.ParseLoginActivity.TWITTER_LOGIN_BUTTON_TEXT",
                    twitterLoginButtonText);
        }
        // putExtras copies the bundle entries into the intent; if every field was null, the intent
        // carries no extras from here.
        intent.putExtras(bundle);

        return intent;
    }
}
