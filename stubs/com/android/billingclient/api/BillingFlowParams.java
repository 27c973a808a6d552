/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * service: only the members the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Flag dropped here; the real builder keeps it.
         */
        public Builder setVrPurchaseFlow(boolean vrPurchaseFlow) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
