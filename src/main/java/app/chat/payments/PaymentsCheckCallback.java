/*
 * Relays a Parse save result to PaymentsActivity.onPremiumSaved, which receives null when the save
 * succeeded and the ParseException when it failed.
 */
package app.chat.payments;

import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class PaymentsCheckCallback implements SaveCallback {

    public final PaymentsActivity activity;

    public PaymentsCheckCallback(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseException exception) {
        activity.onPremiumSaved(exception);
    }
}
