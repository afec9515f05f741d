package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' interstitial (the ads library is not served here). It loads no ad:
 * every {@link #load} ends in {@link InterstitialAdLoadCallback#onAdFailedToLoad} with "no fill",
 * posted to the main thread, so no instance is ever handed out.
 */
public abstract class InterstitialAd {

    /**
     * No request is sent: context, unit id and request are ignored, and the callback only ever
     * gets no fill, never onAdLoaded.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
