package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (the ads library is not served here). It loads no ad:
 * every {@link #loadAd} ends in {@link AdListener#onAdFailedToLoad} with "no fill", posted to the main
 * thread, and the view stays empty.
 */
public final class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdSize(AdSize size) {
        this.adSize = size;
    }

    public void setAdUnitId(String unitId) {
        this.adUnitId = unitId;
    }

    /**
     * Nothing checks that a size and unit id were set, where the library's loadAd throws
     * IllegalStateException without them; with no listener set, the call does nothing.
     */
    public void loadAd(AdRequest request) {
        AdListener listener = adListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onAdFailedToLoad(
                    new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
        }
    }
}
