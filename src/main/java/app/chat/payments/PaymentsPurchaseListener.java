package app.chat.payments;

import com.mirorex.chatl.home.payments.PaymentsActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Keeps the credit count of the consumed pack, which the activity adds once the consumption is
 * confirmed.
 */
public final class PaymentsPurchaseListener implements ConsumeResponseListener {

    public final PaymentsActivity activity;
    public final int position;

    public PaymentsPurchaseListener(PaymentsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        activity.onConsumeResponse(position, result, purchaseToken);
    }
}
