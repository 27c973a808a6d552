/*
 * Shows the current user's popularity and credit balance, and starts a credits dialog for each of
 * five boosters. It also opens the payments screen for buying credits, and grants free credits for
 * watching an interstitial ad. onCreate loads the ad and wires the buttons. onResume reads the
 * balance from the same user object and sets the free-credits button from the ad's loaded state.
 * watchAd credits the user and then shows the ad.
 */
package com.mirorex.chatl.home.popularity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mirorex.chatl.R;
import com.mirorex.chatl.home.payments.PaymentsActivity;

import app.chat.model.AppUser;
import app.chat.popularity.PopularityCreditsListener;
import app.chat.util.AppUtils;

/**
 * The user's popularity, with the boosters that raise it, credits to buy, and free credits for
 * watching an ad.
 */
public class PopularityActivity extends AppCompatActivity {
    /**
     * Credits granted per ad shown; watchAd also copies this into pendingCredits.
     */
    public static final int FREE_CREDITS = 10;

    public AppUser currentUser;
    public View getFreeCreditsButton;
    public InterstitialAd interstitialAd;
    /**
     * Credits given for the ad being shown, announced when it closes.
     */
    public int pendingCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularity);
        // onResume reads the credit count from this same object, so credits added by watchAd
        // appear the next time the activity resumes.
        currentUser = AppUser.getCurrentUserAndRefresh();
        ((ImageView) findViewById(R.id.popularity_icon)).setImageResource(AppUtils.getPopularityIcon(currentUser));
        ((TextView) findViewById(R.id.popularity_text)).setText(AppUtils.getPopularityText(currentUser));

        // Every booster button opens the same credits dialog and passes its own key string.
        findViewById(R.id.popularity_rise_up).setOnClickListener(v -> AppUtils.showCreditsDialog(this, "RISE_UP"));
        findViewById(R.id.popularity_extra_shows).setOnClickListener(v -> AppUtils.showCreditsDialog(this, "ADD_EXTRA_SHOWS"));
        findViewById(R.id.popularity_more_visits).setOnClickListener(v -> AppUtils.showCreditsDialog(this, "GET_MORE_VISITS"));
        findViewById(R.id.popularity_show_online).setOnClickListener(v -> AppUtils.showCreditsDialog(this, "SHOW_IM_ONLINE"));
        findViewById(R.id.popularity_3x_popular).setOnClickListener(v -> AppUtils.showCreditsDialog(this, "3X_POPULAR"));
        findViewById(R.id.popularity_buy_credits).setOnClickListener(v -> AppUtils.startActivityWithExtra(this,
                PaymentsActivity.class, PaymentsActivity.paymentTypeExtra, PaymentsActivity.POPULAR_3X_TYPE));

        getFreeCreditsButton = findViewById(R.id.popularity_free_credits);
        getFreeCreditsButton.setOnClickListener(v -> watchAd());
        // Loading starts here and runs asynchronously, so the free-credits button is usable only
        // once a resume sees the ad loaded.
        interstitialAd = createInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.popularity_credits)).setText(getString(R.string.your_credits, currentUser.getCredit()));
        // The button state is computed only at resume time, from whether the ad has loaded by
        // then.
        getFreeCreditsButton.setEnabled(interstitialAd.isLoaded());
    }

    public InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        // The listener is attached before loadAd, so it receives the load events as well as the
        // later show and close events.
        ad.setAdListener(new PopularityCreditsListener(this));
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    public void watchAd() {
        if (interstitialAd.isLoaded()) {
            // Credits are added and saved before the ad is shown, so they count however the ad
            // ends. A tap while no ad is loaded does nothing.
            pendingCredits = FREE_CREDITS;
            currentUser.addCredit(FREE_CREDITS);
            currentUser.saveInBackground();
            interstitialAd.show();
        }
    }
}
