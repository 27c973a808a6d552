package com.mirorex.chatl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.parse.Parse;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.chat.model.AppUser;
import app.permissions.core.PermissionManager;

/**
 * Base of the tests that run the app's code against the Parse Server started by
 * scripts/backend.sh. Parse answers on the main looper, so waiting idles it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class BackendTestSupport {
    /**
     * Every user made by signUp gets this password.
     */
    public static final String PASSWORD = "secret123";

    /**
     * Parse keeps its state in statics across Robolectric's applications: sign out and let the
     * next test's Application initialize it again with its own context.
     */
    @After
    public void resetParse() throws Exception {
        // The reflected names below must match the libraries' private members, or every test fails
        // here in teardown.
        ParseUser.logOut();
        // Its offline command queue has no connectivity listener under Robolectric to remove.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // A permission request the test left unanswered would take in the next test's requests.
        Field pending = PermissionManager.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((List<?>) pending.get(PermissionManager.instance)).clear();
        // FileProvider keeps the first test's cache folder as its root for every later test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds, each idling the main looper 20 ms and sleeping 50 ms of real time, give the
        // server about 20 seconds. The condition is checked before the first sleep, so an answer
        // that is already waiting costs no sleep.
        for (int i = 0; i < 400; i++) {
            // Also lets the frames run that lay out and bind lists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the server's answer");
    }

    public static String uniqueName(String prefix) {
        // Eight hex characters of a random UUID keep usernames distinct across runs against the
        // same server.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Signs a new user up on the server; the user stays signed in.
     */
    public static AppUser signUp(String username) throws Exception {
        AppUser user = new AppUser();
        user.setUsername(username);
        user.setPassword(PASSWORD);
        // Blocks on the network and throws if the server refuses, e.g. a username already taken.
        user.signUp();
        return user;
    }
}
