/*
 * Starts the product lookup once the billing client finishes connecting. On a successful setup it
 * picks a set of product ids by the activity's paymentType and asks activity.billingClient for
 * their details asynchronously, so that field must be set before setup finishes. The answer
 * returns to PaymentsActivity, through onSubscriptionsQueried for subscriptions or
 * onProductsQueried for one-time credit packs.
 */
package app.chat.payments;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mirorex.chatl.home.payments.PaymentsActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentsSkuQueryListener implements BillingClientStateListener {

    public final PaymentsActivity activity;

    public PaymentsSkuQueryListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Any response code other than OK, such as a failed or unavailable setup, leaves the query
        // unsent, and the activity gets no product list from here.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // paymentType must be non-null; exactly "DATOO_PREMIUM" selects the four subscription
            // ids, and every other value, for example "3X_POPULAR" from the profile screen,
            // selects the seven credit-pack ids.
            if (activity.paymentType.equals("DATOO_PREMIUM")) {
                // Query the subscription SKU details
                List<String> skus = new ArrayList<>();
                skus.add("mirorex.3.months");
                skus.add("mirorex.1.month");
                skus.add("mirorex.1.week");
                skus.add("mirorex.6.months");
                ArrayList<String> skuList = new ArrayList<>(skus);
                SkuDetailsResponseListener listener = (billingResult, skuDetails) -> activity.onSubscriptionsQueried(billingResult, skuDetails);
                activity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build(), listener);
            }
            else {
                // Query the in-app credit SKU details
                List<String> skus = new ArrayList<>();
                skus.add("mirorex.100.credits");
                skus.add("mirorex.550.credits");
                skus.add("mirorex.1250.credits");
                skus.add("mirorex.1000.credits");
                skus.add("mirorex.700.credits");
                skus.add("mirorex.900.credits");
                skus.add("mirorex.2750.credits");
                ArrayList<String> skuList = new ArrayList<>(skus);
                SkuDetailsResponseListener listener = (billingResult, skuDetails) -> activity.onProductsQueried(billingResult, skuDetails);
                activity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build(), listener);
            }
        }
    }

    /**
     * Disconnection is ignored: no reconnect is started and no query is sent.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
