package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob adapter, which is not rebuilt (an ad service): the key
 * under which an ad request carries its network extras.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
