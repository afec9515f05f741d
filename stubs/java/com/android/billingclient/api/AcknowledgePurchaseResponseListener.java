package com.android.billingclient.api;

/** Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (see {@link BillingClient}). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
