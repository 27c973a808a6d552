/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * service: only the members the app calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject details;

    /**
     * The product as the store describes it, e.g.
     * {"productId":"mirorex.100.credits","type":"inapp","title":"100 credits","price":"$0.99"}.
     */
    public SkuDetails(String json) throws JSONException {
        details = new JSONObject(json);
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getType() {
        return details.optString("type");
    }

    public String getTitle() {
        return details.optString("title");
    }

    public String getPrice() {
        return details.optString("price");
    }
}
