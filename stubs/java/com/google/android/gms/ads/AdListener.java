package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (see {@link AdView}). */
public abstract class AdListener {
    /**
     * Only clicked, loaded and failed-to-load are here, while the library's AdListener also has
     * onAdOpened, onAdClosed and onAdImpression; AdView here only ever calls onAdFailedToLoad.
     */
    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
