/*
 * These tests check where launching the app leads a user. SplashScreen routes only after a delay,
 * and DispatchActivity routes during its own setup. routeFromSplash asserts that nothing has
 * started right after setup, advances the main looper by three seconds, and then expects the
 * splash to be finishing and to have started the next screen, whose class name target returns.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mirorex.chatl.app.DispatchActivity;
import com.mirorex.chatl.app.SplashScreen;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.home.HomeActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.chat.model.AppUser;

public class LaunchRoutingTest extends BackendTestSupport {

    private static Intent routeFromSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Nothing may start during setup, which shows that the routing really waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // idleFor runs the main looper's tasks that fall due within three seconds of simulated
        // time, and the splash's delayed routing must be among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void signedOutUserGoesToWelcome() {
        assertEquals(WelcomeActivity.class.getName(), target(routeFromSplash()));
    }

    @Test
    public void signedInUserGoesHome() throws Exception {
        signUp(uniqueName("home"));
        assertEquals(HomeActivity.class.getName(), target(routeFromSplash()));
    }

    @Test
    public void blockedUserIsSignedOutAndSentToWelcome() throws Exception {
        AppUser user = signUp(uniqueName("blocked"));
        // With activationStatus set true, the test expects the user to be signed out, to see the
        // blocked toast and to land on Welcome.
        user.put("activationStatus", true);
        user.save();

        assertEquals(WelcomeActivity.class.getName(), target(routeFromSplash()));
        assertNull(ParseUser.getCurrentUser());
        assertEquals("Your account has been blocked by the administrator.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dispatchRoutesWithoutWaiting() throws Exception {
        signUp(uniqueName("dispatch"));
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // No looper time is advanced, so the routing must already have happened within setup.
        assertEquals(HomeActivity.class.getName(), target(shadowOf(dispatch).getNextStartedActivity()));
    }
}
