/*
 * Checks AppUser.isPremium on unsaved users: a "premium" date counts only while it is later than
 * now, and the lifetime flag makes the user premium whatever the date.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.chat.model.AppUser;

public class PremiumTest extends BackendTestSupport {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void premiumDateCountsOnlyWhileInTheFuture() {
        AppUser user = new AppUser();
        assertFalse(user.isPremium());

        user.put("premium", new Date(System.currentTimeMillis() + 30 * DAY));
        assertTrue(user.isPremium());

        user.put("premium", new Date(System.currentTimeMillis() - DAY));
        assertFalse(user.isPremium());
    }

    @Test
    public void lifetimePremiumNeedsNoDate() {
        AppUser user = new AppUser();
        user.setPremiumLifetime(true);
        assertTrue(user.isPremium());

        // A date a day in the past gives false on its own, as the first test shows, so true here
        // comes from the lifetime flag.
        user.put("premium", new Date(System.currentTimeMillis() - DAY));
        assertTrue(user.isPremium());
    }
}
