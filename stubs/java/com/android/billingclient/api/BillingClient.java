package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (the library is not served here). There is no store
 * behind it: it connects, owns no purchases, and a purchase flow ends without a purchase (as if the user
 * cancelled). Only a test's own call of {@link #setTestPurchases} gives it purchases to report. Replies
 * are posted to the main thread, as the real client does.
 */
public final class BillingClient {

    /** Response codes of {@link BillingResult#getResponseCode()}. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This has no effect here, and build checks only the listener. The real library's build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();

    /**
     * Test hook: the purchases the stand-in's store owns from now on (none until a test calls this).
     * They still go through the app's own signature check.
     */
    public static synchronized void setTestPurchases(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) {
            testPurchases.addAll(purchases);
        }
    }

    private static synchronized List<Purchase> ownedPurchases(String productType) {
        ArrayList<Purchase> out = new ArrayList<>();
        for (Purchase p : testPurchases) {
            if (productType == null || productType.equals(p.getProductType())) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * The context is ignored, while the real builder requires one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * This always succeeds with OK and never calls onBillingServiceDisconnected. The real client
     * can fail to bind to the store or lose its connection later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK) : notReady();
        List<Purchase> owned = ready ? ownedPurchases(params.getProductType()) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /** Each asked product is described by its id and type; there is no price catalogue behind it. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(notReady(), null));
            return;
        }
        ArrayList<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Launches no store screen: the flow ends at once. It delivers the owned purchases of the asked
     * product when a test has given some, else it ends as cancelled with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        SkuDetails sku = params.getSkuDetails();
        ArrayList<Purchase> bought = new ArrayList<>();
        for (Purchase p : ownedPurchases(sku.getType())) {
            if (p.getSkus().contains(sku.getSku())) {
                bought.add(p);
            }
        }
        if (bought.isEmpty()) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK), bought));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(notReady()));
            return;
        }
        for (Purchase p : ownedPurchases(null)) {
            if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                p.markAcknowledged();
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
