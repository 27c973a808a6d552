package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.authUtils.AngopapoSignupActivity;
import com.mirorex.chatl.home.HomeActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.chat.model.AppUser;

public class SignInTest extends BackendTestSupport {

    /**
     * Fills and submits the login form, then returns the activity welcome started, or null when
     * login failed and showed a toast instead.
     */
    private static Intent logIn(WelcomeActivity welcome, String username, String password) {
        ((EditText) welcome.findViewById(R.id.welcome_username)).setText(username);
        ((EditText) welcome.findViewById(R.id.welcome_password)).setText(password);
        welcome.findViewById(R.id.welcome_login).performClick();
        // The login answer arrives asynchronously, so the intent is read only once welcome has
        // finished or a toast is up.
        waitFor(() -> welcome.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * Set by openSignup so the signup test can hand the signup result back to this same welcome
     * screen, with the same intent.
     */
    private static WelcomeActivity welcome;
    private static Intent signupIntent;

    private static AngopapoSignupActivity openSignup() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_signup).performClick();
        signupIntent = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(AngopapoSignupActivity.class, signupIntent).setup().get();
    }

    private static void submit(AngopapoSignupActivity signup, String name, String username, String password) {
        ((EditText) signup.findViewById(R.id.signup_name)).setText(name);
        ((EditText) signup.findViewById(R.id.signup_username)).setText(username);
        ((EditText) signup.findViewById(R.id.signup_password)).setText(password);
        signup.findViewById(R.id.signup_submit).performClick();
        // A toast left over from an earlier submit ends this wait at once.
        waitFor(() -> signup.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void loginWithTheRightPasswordOpensHomeAndLinksTheInstallation() throws Exception {
        String username = uniqueName("login");
        // signUp leaves its user signed in; logging out makes welcome show its form instead of
        // opening home by itself.
        signUp(username);
        ParseUser.logOut();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = logIn(welcome, username, PASSWORD);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppUser user = (AppUser) ParseUser.getCurrentUser();
        assertEquals(username, user.getUsername());
        assertNotNull(user.getLastOnline());
        assertNotNull(user.getInstallation());
    }

    @Test
    public void loginWithAWrongPasswordShowsItsMessage() throws Exception {
        String username = uniqueName("wrong");
        signUp(username);
        ParseUser.logOut();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(logIn(welcome, username, "not-" + PASSWORD));

        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void newUserSignsUpIsLinkedToTheDeviceAndThenSignsInThroughTheApp() throws Exception {
        String username = uniqueName("new");
        AngopapoSignupActivity signup = openSignup();
        submit(signup, "Ann", username, PASSWORD);
        // Robolectric does not pass results between activities; this plays welcome's
        // onActivityResult with the code signup set.
        shadowOf(welcome).receiveResult(signupIntent, shadowOf(signup).getResultCode(), null);
        waitFor(welcome::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        AppUser user = (AppUser) ParseUser.getCurrentUser();
        assertEquals(username, user.getUsername());
        assertEquals("Ann", user.getName());
        // Read again from the server, so the installation must have been saved there, not only set
        // locally.
        assertNotNull(AppUser.getUserQuery().get(user.getObjectId()).getInstallation());

        ParseUser.logOut();
        // This local shadows the static field that openSignup set.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), logIn(welcome, username, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void takenUsernameIsRefused() throws Exception {
        String username = uniqueName("taken");
        signUp(username);
        ParseUser.logOut();

        AngopapoSignupActivity signup = openSignup();
        submit(signup, "Bob", username, PASSWORD);

        assertEquals("This username is taken.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signupChecksItsFieldsBeforeAskingTheServer() {
        AngopapoSignupActivity signup = openSignup();
        submit(signup, "", uniqueName("empty"), PASSWORD);
        assertEquals("Fill in every field.", ShadowToast.getTextOfLatestToast());

        // The first toast is still the latest, so the wait returns at once; this passes only
        // because the password check toasts during the click.
        submit(signup, "Cy", uniqueName("short"), "abc");
        assertEquals("The password needs at least 6 characters.", ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void keptSessionIsCheckedAndOpensHome() throws Exception {
        // No logOut, so the kept session must make welcome finish and open home without any input.
        signUp(uniqueName("kept"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(welcome::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(((AppUser) ParseUser.getCurrentUser()).getLastOnline());
    }
}
