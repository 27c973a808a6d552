package com.mirorex.chatl.models.payments;

/**
 * One page of the payments screen's feature carousel: a premium feature, or a booster with the
 * credits it costs.
 */
public class PaymentPlan {
    /**
     * "PREMIUM" or "NORMAL".
     */
    public String type;
    public String title;
    /**
     * What a booster costs, e.g. "100 credits".
     */
    public String amount;
    public int badgeResId;

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The subtitle is kept in amount; there is no separate subtitle field.
     */
    public void setSubtitle(String subtitle) {
        this.amount = subtitle;
    }

    /**
     * The icon resource is kept in badgeResId.
     */
    public void setIconRes(int iconRes) {
        this.badgeResId = iconRes;
    }
}
