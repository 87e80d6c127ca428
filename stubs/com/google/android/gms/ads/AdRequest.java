package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' ad request, which is not rebuilt (an ad service).
 */
public class AdRequest {
    public static class Builder {
        /**
         * The extras are dropped here; Google Mobile Ads attaches them to the request for that
         * adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
