/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * service: only the members the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED here; real purchases may be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
