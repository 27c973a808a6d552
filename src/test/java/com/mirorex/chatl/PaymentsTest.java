/*
 * Drives the payments screen under Robolectric against a backend user made for each test, with the
 * billing client given test products and a fixed purchase response code. Each test signs up, sets
 * products and response code, opens the screen through open(), then clicks or reads its views.
 * Outcomes that reach the server are checked by refetching the user through onServer(). The @After
 * reset returns billing to no products and a cancelled response.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.mirorex.chatl.home.payments.PaymentsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.chat.model.AppUser;

public class PaymentsTest extends BackendTestSupport {

    @After
    public void resetBilling() {
        BillingClient.setTestProducts(Collections.emptyList());
        // The cancel test sets products but no response code, so it depends on USER_CANCELED being
        // the value in force.
        BillingClient.setTestPurchaseResponseCode(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    /**
     * Builds a one-time product from JSON; sku and title are pasted in unescaped, so they must not
     * hold quotes or backslashes, and malformed JSON makes the SkuDetails constructor throw.
     */
    private static SkuDetails product(String sku, String title) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + title + "\",\"price\":\"$1\"}");
    }

    private static PaymentsActivity open(String paymentType, String premiumType) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(PaymentsActivity.paymentTypeExtra, paymentType);
        // A null premiumType leaves the extra absent instead of storing a null value.
        if (premiumType != null) {
            intent.putExtra(PaymentsActivity.premiumTypeExtra, premiumType);
        }
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static AppUser onServer(AppUser user) throws Exception {
        // Reads the user back from the server by objectId, so assertions see the stored credit and
        // premium values rather than the local object's.
        return AppUser.getUserQuery().get(user.getObjectId());
    }

    @Test
    public void withoutProductsBothScreensShowTheEmptyState() throws Exception {
        signUp(uniqueName("empty"));
        for (String type : Arrays.asList(PaymentsActivity.PREMIUM_TYPE, PaymentsActivity.POPULAR_3X_TYPE)) {
            // The profile tab opens the premium screen without PREMIUM_TYPE.
            PaymentsActivity activity = open(type, null);
            assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
            assertEquals(View.GONE, activity.purchaseButton.getVisibility());
            assertEquals("No subscriptions found", activity.titleTextView.getText().toString());
        }
    }

    @Test
    public void premiumCarouselPutsTheFeatureThatLedHereFirst() throws Exception {
        signUp(uniqueName("carousel"));
        PaymentsActivity activity = open(PaymentsActivity.PREMIUM_TYPE, PaymentsActivity.PREMIUM_LIKED_TYPE);
        // Eight carousel pages; with PREMIUM_LIKED_TYPE as the reason, the liked-you badge must
        // come first.
        assertEquals(8, activity.carouselPager.getAdapter().getCount());
        assertEquals(R.drawable.ic_badge_feature_liked_you, activity.badgeItems.get(0).badgeResId);
        assertEquals("Activate Chatl Premium", activity.titleView.getText().toString());

        // A different payment type with no premium type still fills badgeItems, now led by the
        // 100-credit spotlight badge.
        activity = open(PaymentsActivity.MORE_VISITS_TYPE, null);
        assertEquals("100 credits", activity.badgeItems.get(0).amount);
        assertEquals(R.drawable.ic_badge_feature_spotlight, activity.badgeItems.get(0).badgeResId);
    }

    @Test
    public void boughtCreditPackIsListedOnceSelectedAndAddsItsCredits() throws Exception {
        AppUser user = signUp(uniqueName("credits"));
        BillingClient.setTestProducts(Arrays.asList(product("mirorex.100.credits", "100 credits"),
                product("mirorex.550.credits", "550 credits")));
        BillingClient.setTestPurchaseResponseCode(BillingClient.BillingResponseCode.OK);

        PaymentsActivity activity = open(PaymentsActivity.POPULAR_3X_TYPE, null);
        RecyclerView list = activity.productRecycler;
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the 550-credit pack, the second product given to setTestProducts.
        View second = list.getLayoutManager().findViewByPosition(1);
        second.performClick();
        waitFor(() -> true);
        assertEquals("mirorex.550.credits", activity.selectedSku.getSku());
        // The row is looked up again after the click, so the check reads the view the list shows
        // now.
        assertTrue(((RadioButton) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.product_check)).isChecked());
        assertEquals("550 credits", ((TextView) second.findViewById(R.id.product_title)).getText().toString());

        activity.purchaseButton.performClick();
        waitFor(() -> "550 credits added to your account".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh sign-up has no credit (the cancel test checks 0), so 550 means the pack was
        // credited exactly once.
        assertEquals(550, onServer(user).getCredit());
    }

    @Test
    public void oneMonthPlanMakesTheUserPremiumForAMonth() throws Exception {
        AppUser user = signUp(uniqueName("month"));
        BillingClient.setTestProducts(Collections.singletonList(product("mirorex.1.month", "1 month")));
        BillingClient.setTestPurchaseResponseCode(BillingClient.BillingResponseCode.OK);

        PaymentsActivity activity = open(PaymentsActivity.PREMIUM_TYPE, PaymentsActivity.PREMIUM_UNDO_TYPE);
        activity.purchaseButton.performClick();
        waitFor(() -> "You are premium now!".equals(ShadowToast.getTextOfLatestToast()));

        AppUser saved = onServer(user);
        assertTrue(saved.isPremium());
        // toDays truncates: an expiry 30 days after purchase, read a few seconds later, is 29 days
        // 23 hours away and gives 29, hence the 29 to 30 range.
        long days = TimeUnit.MILLISECONDS.toDays(saved.getPremium().getTime() - new Date().getTime());
        assertTrue(days >= 29 && days <= 30);
    }

    @Test
    public void cancelledPurchaseChangesNothing() throws Exception {
        AppUser user = signUp(uniqueName("cancel"));
        BillingClient.setTestProducts(Collections.singletonList(product("mirorex.100.credits", "100 credits")));

        PaymentsActivity activity = open(PaymentsActivity.POPULAR_3X_TYPE, null);
        activity.purchaseButton.performClick();
        waitFor(() -> true);

        assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
        AppUser saved = onServer(user);
        // Both kinds of grant are checked: a cancel must add no credit and must not make the user
        // premium.
        assertEquals(0, saved.getCredit());
        assertFalse(saved.isPremium());
    }
}
