/*
 * Handles the closing of a PopularityActivity interstitial ad: the free-credits button is
 * disabled, a new ad replaces the closed one, and any credits earned are announced once.
 */
package app.chat.popularity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.popularity.PopularityActivity;

import app.chat.util.AppUtils;
import com.google.android.gms.ads.AdListener;

public class PopularityCreditsListener extends AdListener {

    public final PopularityActivity activity;

    public PopularityCreditsListener(PopularityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.getFreeCreditsButton.setEnabled(false);

        // createInterstitialAd supplies the replacement held in activity.interstitialAd.
        activity.interstitialAd = activity.createInterstitialAd();
        // Zero pending credits means nothing to announce; the count is reset so the alert shows
        // once.
        if (activity.pendingCredits != 0) {
            // For example, pendingCredits 5 shows "5 " followed by the credit_added_to_yo_a text.
            AppUtils.showAlert(activity, activity.pendingCredits + " " + Application.getInstance().getString(R.string.credit_added_to_yo_a), false);
            activity.pendingCredits = 0;
        }
    }
}
