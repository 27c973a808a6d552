/*
 * Drives the booster screens against the test Parse Server. It opens FeatureActivationActivity
 * with a feature name, taps activate and waits for the screen to finish. It then reads the user
 * back with a fresh query to check the credits spent and the booster's date. The last test goes
 * through PopularityActivity, which labels the user's popularity, starts a booster with its
 * feature name and grants free credits.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mirorex.chatl.home.connections.FeatureActivationActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.chat.model.AppUser;

public class BoostersTest extends BackendTestSupport {

    /**
     * Sends the feature name in the same extra that PopularityActivity puts in the booster intent.
     */
    private static FeatureActivationActivity openBooster(String feature) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(FeatureActivationActivity.FEATURE_TYPE_EXTRA, feature);
        return Robolectric.buildActivity(FeatureActivationActivity.class, intent).setup().get();
    }

    @Test
    public void boosterSpendsItsCostAndSetsItsDate() throws Exception {
        AppUser user = signUp(uniqueName("boost"));
        // 150 credits against the displayed cost of 100 should leave the 50 asserted below.
        user.addCredit(150);
        user.save();

        FeatureActivationActivity activity = openBooster("GET_MORE_VISITS");
        assertEquals("Cost: 100 credits", activity.costText.getText().toString());
        activity.activateButton.performClick();
        // Finishing is taken as the end of activation, so the server copy read next is the updated
        // one.
        waitFor(activity::isFinishing);

        // The query fetches the server's copy, not the local user object the test changed.
        AppUser saved = AppUser.getUserQuery().get(user.getObjectId());
        assertEquals(50, saved.getCredit());
        // toHours truncates, so a date set a day ahead reads as 24 or, once a moment has passed,
        // as 23.
        long hours = TimeUnit.MILLISECONDS.toHours(saved.getMoreVisitsDate().getTime() - new Date().getTime());
        assertTrue(hours >= 23 && hours <= 24);
    }

    @Test
    public void threeTimesPopularIsSaved() throws Exception {
        AppUser user = signUp(uniqueName("triple"));
        user.addCredit(500);
        user.save();
        FeatureActivationActivity activity = openBooster("3X_POPULAR");
        activity.activateButton.performClick();
        waitFor(activity::isFinishing);
        assertTrue(AppUser.getUserQuery().get(user.getObjectId()).getThreeXPopularDate().after(new Date()));
    }

    @Test
    public void activatingWithoutAFeatureStartsNothing() throws Exception {
        signUp(uniqueName("nofeature"));
        // No feature extra at all: the tap must start no activity.
        FeatureActivationActivity activity = Robolectric.buildActivity(FeatureActivationActivity.class).setup().get();
        activity.activateButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popularityOffersBoostersAndTheAdGivesFreeCredits() throws Exception {
        AppUser user = signUp(uniqueName("popular"));
        // The test expects a popularity of 45 to show as "Medium".
        user.setPopularity(45);
        user.save();

        PopularityActivity activity = Robolectric.buildActivity(PopularityActivity.class).setup().get();
        assertEquals("Medium", ((TextView) activity.findViewById(R.id.popularity_text)).getText().toString());

        activity.findViewById(R.id.popularity_rise_up).performClick();
        // The rise-up button must start the booster screen with "RISE_UP" as its feature.
        Intent booster = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatureActivationActivity.class.getName(), booster.getComponent().getClassName());
        assertEquals("RISE_UP", booster.getStringExtra(FeatureActivationActivity.FEATURE_TYPE_EXTRA));

        activity.getFreeCreditsButton.performClick();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("10 credits added to your account", alert.getText().toString());
        // The free credits button is disabled after one use.
        assertFalse(activity.getFreeCreditsButton.isEnabled());
        // The test waits until the user object's local changes are gone before it reads the 10
        // credits from the server.
        waitFor(() -> !user.isDirty());
        assertEquals(10, AppUser.getUserQuery().get(user.getObjectId()).getCredit());
    }
}
