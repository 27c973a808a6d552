/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that
 * cannot be had here: only the members the app calls. No ad is fetched or drawn.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
