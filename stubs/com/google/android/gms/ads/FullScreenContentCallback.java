package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen ad callback, which is not rebuilt (an ad service).
 */
public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
