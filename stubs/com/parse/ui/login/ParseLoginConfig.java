package com.parse.ui.login;

import java.util.Collection;

/**
 * Stand-in for ParseUI's login configuration (ParseUI is not served by any registry): only the
 * options that app.login.ParseLoginIntentBuilder reads. Each null option is left out of the intent.
 */
public class ParseLoginConfig {
    public Integer appLogo;
    public Boolean parseLoginEnabled;
    public CharSequence parseLoginButtonText;
    public CharSequence parseSignupButtonText;
    public CharSequence parseLoginHelpText;
    public CharSequence parseLoginInvalidCredentialsToastText;
    public Boolean parseLoginEmailAsUsername;
    public Integer parseSignupMinPasswordLength;
    public CharSequence parseSignupSubmitButtonText;
    public Boolean parseSignupNameFieldEnabled;
    public Boolean facebookLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public Collection<String> facebookLoginPermissions;
    public Boolean twitterLoginEnabled;
    public CharSequence twitterLoginButtonText;
}
