package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdError (the ads library is not served here; see {@link AdView}). */
public class AdError {
    /**
     * Code, message and domain are stored but never given out, unlike the Google Mobile Ads
     * AdError, which has getCode, getMessage and getDomain.
     */
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
