/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that
 * cannot be had here: only the members the app calls. No ad is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Loads at once; showing it closes it at once, as if the user had watched it.
 */
public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
