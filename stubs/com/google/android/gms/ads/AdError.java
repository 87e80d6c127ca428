package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad error, which is not rebuilt (an ad service).
 */
public class AdError {
}
