package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus (see com.google.android.gms.ads.AdView). */
public interface InitializationStatus {
}
