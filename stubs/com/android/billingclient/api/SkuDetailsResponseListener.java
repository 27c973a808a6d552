/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * service: only the members the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
