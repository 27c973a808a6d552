package app.chat.payments;

import android.text.TextUtils;

import com.mirorex.chatl.home.payments.PaymentsActivity;

import f.b.a.a.b0;
import f.b.a.a.d0;
import f.b.a.a.d_2;
import f.b.a.a.e_2;
import f.b.a.a.g_2;
import f.b.a.a.m;
import f.b.a.a.w;
import f.f.b.b.h.m.b;

import java.util.ArrayList;
import java.util.List;

public class PaymentsSkuQueryListener implements e_2 {

    public final PaymentsActivity activity;

    public PaymentsSkuQueryListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(g_2 result) {
        // Queries SKU details only after billing setup reports code 0; any other code leaves the
        // screen without product details.
        if (result.a == 0) {
            // The payment type picks subscriptions or in-app credit packs; any value other than
            // "DATOO_PREMIUM" falls through to credits.
            if (activity.paymentType.equals("DATOO_PREMIUM")) {
                // Query the subscription SKU details
                List<String> skus = new ArrayList<>();
                skus.add("mirorex.3.months");
                skus.add("mirorex.1.month");
                skus.add("mirorex.1.week");
                skus.add("mirorex.6.months");
                // The list order sets the query order, and the order of returned details is left
                // to the callback.
                ArrayList<String> skuList = new ArrayList<>(skus);
                m listener = (billingResult, skuDetails) -> activity.onSubscriptionDetailsLoaded(billingResult, skuDetails);
                d_2 client = (d_2) activity.billingClient;
                // A client that is not ready reports failure through the same listener, so callers
                // handle a single result path.
                if (!client.b()) {
                    listener.a(w.l, null);
                }
                else if (TextUtils.isEmpty("subs")) {
                    b.h("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    listener.a(w.g, null);
                }
                else {
                    // Run the query with a 30 second timeout
                    if (client.d(new b0(client, "subs", skuList, null, listener), 30000L, new d0(listener)) == null) {
                        listener.a(client.f(), null);
                    }
                }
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
                m listener = (billingResult, skuDetails) -> activity.onProductDetailsLoaded(billingResult, skuDetails);
                d_2 client = (d_2) activity.billingClient;
                if (!client.b()) {
                    listener.a(w.l, null);
                }
                else if (TextUtils.isEmpty("inapp")) {
                    b.h("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    listener.a(w.g, null);
                }
                else {
                    // Run the query with a 30 second timeout
                    if (client.d(new b0(client, "inapp", skuList, null, listener), 30000L, new d0(listener)) == null) {
                        listener.a(client.f(), null);
                    }
                }
            }
        }
    }
}
