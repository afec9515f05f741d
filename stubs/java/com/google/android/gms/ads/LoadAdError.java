package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (see {@link AdView}). */
public final class LoadAdError extends AdError {
    /**
     * Takes no cause or response info, which the library's LoadAdError constructor also takes, and
     * there is no getResponseInfo.
     */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
