/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * service: only the members the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
