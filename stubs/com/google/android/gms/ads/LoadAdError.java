package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error, which is not rebuilt (an ad service).
 */
public class LoadAdError extends AdError {
}
