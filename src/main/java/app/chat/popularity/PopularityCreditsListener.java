package app.chat.popularity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.popularity.PopularityActivity;

import app.chat.util.AppUtils;
import com.google.android.gms.ads.AdListener;

/**
 * Runs when the rewarded interstitial ad closes.
 */
public class PopularityCreditsListener extends AdListener {

    public final PopularityActivity activity;

    public PopularityCreditsListener(PopularityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // Disabled until a fresh ad is ready, so a second tap cannot reuse the ad that was already
        // shown.
        activity.getFreeCreditsButton.setEnabled(false);

        activity.interstitialAd = activity.createInterstitialAd();
        // selectedDayIndex holds the pending credit count; zero means nothing to announce, and it
        // is reset so the alert shows once.
        if (activity.selectedDayIndex != 0) {
            AppUtils.showAlert(activity, activity.selectedDayIndex + " " + Application.getInstance().getString(R.string.credit_added_to_yo_a), false);
            activity.selectedDayIndex = 0;
        }
    }
}
