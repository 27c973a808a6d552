package app.chat.payments;

import com.mirorex.chatl.home.payments.PaymentsActivity;

import f.b.a.a.g_2;
import f.b.a.a.i_2;

/**
 * Keeps the list position of the consumed item so the activity can match the result to its row.
 */
public final class PaymentsPurchaseListener implements i_2 {

    public final PaymentsActivity activity;
    public final int position;

    public PaymentsPurchaseListener(PaymentsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void a(g_2 result, String purchaseToken) {
        activity.onConsumeResponse(position, result, purchaseToken);
    }
}
