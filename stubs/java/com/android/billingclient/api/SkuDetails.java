package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails (see {@link BillingClient}): a product id and its type. */
public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
