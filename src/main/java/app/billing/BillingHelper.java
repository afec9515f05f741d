/*
 * Wraps a Play Billing client to connect, check for and buy one in-app product with id "pro", and
 * reports each outcome through Function1 callbacks that take a Boolean. createViewModel must run
 * first: the BillingViewModel it makes holds the client, the connection state and three one-shot
 * callbacks, which the deliver methods invoke on the activity's Handler and then clear.
 * queryPurchase connects with retries, queries owned in-app purchases, verifies their RSA
 * signatures and acknowledges them. launchPurchase connects, fetches the product details and opens
 * the purchase flow, whose result comes back through onPurchasesUpdated. The inner callback
 * classes reach private members through the static accessors.
 */
package app.billing;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import android.os.Handler;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.ui.HostActivity;
import app.ui.StringDecoder;

public final class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {

   /**
    * Load0 means there is no usable connection; Loading is set while startConnection is pending;
    * Ready is set after a successful setup. Failed setup or a disconnect goes back to Load0.
    */
   public enum ConnectionState {
      Load0,
      Loading,
      Ready
   }

   /**
    * Holds the shared connection state and the pending callbacks, so each kind of result has at
    * most one listener waiting at a time.
    */
   public static final class BillingViewModel {
      public BillingClient client;
      /**
       * Each callback is cleared after it is delivered, so a later result with no new registration
       * reaches nobody.
       */
      private Function1 onConnectResult;
      private Function1 onPurchaseResult;
      private Function1 onSetupResult;
      private ConnectionState state = ConnectionState.Load0;

      /**
       * Throws an uninitialized-property exception when called before setClient; ensureConnected
       * sets the client on the first connect.
       */
      public final BillingClient getClient() {
         BillingClient c = client;
         if (c != null) {
            return c;
         }
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
         return null;
      }

      public final Function1 getOnPurchaseResult() {
         return onPurchaseResult;
      }

      public final Function1 getOnConnectResult() {
         return onConnectResult;
      }

      public final Function1 getOnSetupResult() {
         return onSetupResult;
      }

      public final ConnectionState getState() {
         return state;
      }

      public final void setClient(BillingClient c) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "<set-?>");
         client = c;
      }

      public final void setOnPurchaseResult(Function1 callback) {
         onPurchaseResult = callback;
      }

      public final void setOnConnectResult(Function1 callback) {
         onConnectResult = callback;
      }

      public final void setOnSetupResult(Function1 callback) {
         onSetupResult = callback;
      }

      public final void setState(ConnectionState s) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "<set-?>");
         state = s;
      }
   }

   private final HostActivity activity;
   /**
    * Caps the delayed reconnects in ConnectCallback: with 2, a failing queryPurchase makes three
    * connection attempts in all before it reports false.
    */
   private final int maxRetries = 2;
   private BillingViewModel viewModel;
   /**
    * Counts failed connects since the last queryPurchase; read and incremented only in
    * ConnectCallback.handleConnectResult.
    */
   private int retryCount;

   public BillingHelper(HostActivity act) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
      this.activity = act;
   }

   /**
    * Runs on the activity's Handler thread; if createViewModel was never called it throws instead
    * of delivering.
    */
   private static final void deliverPurchaseOutcome(BillingHelper outer, boolean success) {
      BillingViewModel vm = outer.viewModel;
      if (vm == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("vm");
         vm = null;
      }
      Function1 callback = vm.getOnPurchaseResult();
      if (callback != null) {
         callback.invoke(success);
      }
      // Clears the callback so a second outcome, such as one from another purchase update, can't
      // reach a caller that already got its answer.
      outer.viewModel.setOnPurchaseResult(null);
   }

   /**
    * Posting keeps every callback on the Handler's thread, whatever thread the billing library
    * reported from.
    */
   private void postPurchaseOutcome(boolean success) {
      BillingHelper outer = this;
      activity.getHandler().post(() -> {
         deliverPurchaseOutcome(outer, success);
      });
   }

   private void postConnectResult(boolean success) {
      BillingHelper outer = this;
      activity.getHandler().post(() -> {
         deliverConnectResult(outer, success);
      });
   }

   private static final void deliverConnectResult(BillingHelper outer, boolean success) {
      BillingViewModel vm = outer.viewModel;
      if (vm == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("vm");
         vm = null;
      }
      Function1 callback = vm.getOnConnectResult();
      if (callback != null) {
         callback.invoke(success);
      }
      outer.viewModel.setOnConnectResult(null);
   }

   private void postSetupResult(final boolean success) {
      BillingHelper outer = this;
      activity.getHandler().post(() -> {
         deliverSetupResult(outer, success);
      });
   }

   private static final void deliverSetupResult(BillingHelper outer, boolean success) {
      BillingViewModel vm = outer.viewModel;
      if (vm == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("vm");
         vm = null;
      }
      Function1 callback = vm.getOnSetupResult();
      if (callback != null) {
         callback.invoke(success);
      }
      outer.viewModel.setOnSetupResult(null);
   }

   private void logResponseCode(int code) {
   }

   /**
    * Registers onComplete as the setup result before connecting, so either the purchase query or
    * the final failed retry can answer it through postSetupResult.
    */
   private final void connectWithRetry(Function1 onConnect, final Function1 onComplete) {
      viewModel.setOnSetupResult(onComplete);
      ensureConnected(new ConnectCallback(onConnect, onComplete));
   }

   /**
    * Collects the SKUs of purchases that are in the purchased state and whose signature verifies,
    * then checks for "pro"; an empty list, pending purchases or bad signatures all give false.
    */
   private final boolean hasProPurchase(List list) {
      ArrayList skus = new ArrayList();
      for (Purchase p : (List<Purchase>)list) {
         // Purchase state 1 is the billing library's PURCHASED state; pending purchases are
         // skipped.
         if (PurchaseExtKt.getPurchaseState(p) == 1) {
            String originalJson = p.getOriginalJson();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(originalJson, "p.originalJson");
            String signature = p.getSignature();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(signature, "p.signature");
            if (verifyPurchase(originalJson, signature)) {
               for (String sku : p.getSkus()) {
                  skus.add(sku);
               }
            }
         }
      }
      return skus.contains("pro");
   }

   private final boolean verifyPurchase(String s, String s1) {
      return verifySignature(s, s1);
   }

   /**
    * Checks a SHA1withRSA signature over the UTF-8 bytes of the purchase JSON against the embedded
    * public key; any exception, such as bad Base64 or a malformed key, leaves the result false.
    */
   private final boolean verifySignature(String s, String s1) {
      boolean verified = false;
      try {
         // The decoded key bytes must be an X.509 SubjectPublicKeyInfo, as X509EncodedKeySpec
         // requires.
         byte[] keyBytes = Base64.decode(getEncodedKey(), 0);
         KeyFactory keyFactory = KeyFactory.getInstance("RSA");
         PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
         Signature signature = Signature.getInstance("SHA1withRSA");
         signature.initVerify(key);
         byte[] _bytes = s.getBytes(kotlin.text.Charsets.UTF_8);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(_bytes, "this as java.lang.String).getBytes(charset)");
         signature.update(_bytes);
         // The signature arrives Base64-encoded, so it is decoded before verifying.
         verified = signature.verify(Base64.decode(s1, 0));
      } catch (Exception ignored) {
      }
      return verified;
   }

   // Accessors used by the callback classes
   public static final void processPurchase(BillingHelper outer, Purchase purchase, final Function1 onComplete) {
      // Static bridges like this one let the inner callback classes call private members of the
      // outer instance they are given.
      outer.acknowledgeIfNeeded(purchase, onComplete);
   }

   public static final HostActivity getActivity(BillingHelper outer) {
      return outer.activity;
   }

   public static final int getMaxRetries(BillingHelper outer) {
      return outer.maxRetries;
   }

   public static final int getRetryCount(BillingHelper outer) {
      return outer.retryCount;
   }

   public static final BillingViewModel getViewModel(BillingHelper outer) {
      return outer.viewModel;
   }

   public static final void forwardPurchaseOutcome(BillingHelper outer, boolean success) {
      outer.postPurchaseOutcome(success);
   }

   public static final void forwardSetupResult(BillingHelper outer, boolean success) {
      outer.postSetupResult(success);
   }

   public static final void forwardConnectWithRetry(BillingHelper outer, Function1 onConnect, Function1 onComplete) {
      outer.connectWithRetry(onConnect, onComplete);
   }

   /**
    * Lets ConnectCallback update the private retry counter after each failed connect.
    */
   public static final void setRetryCount(BillingHelper outer, int count) {
      outer.retryCount = count;
   }

   public static final boolean checkProPurchase(BillingHelper outer, List list) {
      return outer.hasProPurchase(list);
   }

   /**
    * Sends an acknowledgement only when purchase.isAcknowledged() is false. Otherwise onComplete is never
    * called.
    */
   private void acknowledgeIfNeeded(Purchase purchase, final Function1 onComplete) {
      if (!purchase.isAcknowledged()) {
         AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(params, "newBuilder()\n           …\n                .build()");
         // The library's response code 0 means OK, so onComplete receives true only for a
         // successful acknowledgement.
         viewModel.getClient().acknowledgePurchase(params, result -> {
            deliverBillingResult(onComplete, result);
         });
      }
   }

   private static final void deliverBillingResult(Function1 $onComplete, BillingResult it) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onComplete, "$onComplete");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
      $onComplete.invoke(it.getResponseCode() == 0);
   }

   /**
    * Returns false and stores nothing while a connect is already Loading, so the callback passed
    * in that case is never invoked.
    */
   private boolean ensureConnected(Function1 onConnect) {
      ConnectionState state = viewModel.getState();
      switch (state) {
         // Already connected: the callback is still answered asynchronously through the Handler,
         // matching the path that waits for setup.
         case Ready:
            viewModel.setOnConnectResult(onConnect);
            postConnectResult(true);
            return true;
         // Builds a fresh client with this as the purchases listener, marks Loading before
         // starting, and lets onBillingSetupFinished deliver the stored callback.
         case Load0:
            viewModel.setOnConnectResult(onConnect);
            viewModel.setState(ConnectionState.Loading);
            BillingClient billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(billingClient, "newBuilder(act).setListe…                 .build()");
            viewModel.setClient(billingClient);
            // This object is also the state listener, so onBillingSetupFinished and
            // onBillingServiceDisconnected move the state onward.
            viewModel.getClient().startConnection(this);
            return true;
         default:
            return false;
      }
   }

   /**
    * Ends the client's connection only when the state is Ready; in any other state it does
    * nothing.
    */
   private final void queryPurchasesIfReady() {
      if (viewModel.getState() == ConnectionState.Ready) {
         viewModel.getClient().endConnection();
      }
   }

   /**
    * Produces the Base64 text of the public key that verifySignature decodes.
    */
   private final String getEncodedKey() {
      return StringDecoder.INSTANCE.decode("Sk5ORU5tRklFYGx2b2xuQD5wN0VGVkJBRkZIREZWP0ZKTk5FRGBMREZWQkZpQ0JqayxtRXdeNmh0X2ZGUTdydEBrQ11AcGxrYnBkamRXbHJibnFRS0BjYUVFSEJQaERkSD5pMWxAMWFSTT4zSF4wVVF3bkgxb0psQzVIXjVqQ2VdTzMwSjJ9TV5NcD52bExdamxpaktkSktQMkA0X09hUH9lfjZJRXFLMlVRRl4/N2NlYkNBfms0YnVPakBQX21GY2ZXb3Bldj4+bUxIMEVlQ0hJdHZmRWI2KDdxbDAzTmVQTT5JNUlvQWN9Q283MkhtXkBWc1FINVZBN3NzN25QLHdjQlNRSzRqMXRwbENybU9JNnFGMkx/NVB+Xj4oNSh+Xk99LGR3XnF2YWlTNE4oUzdlMl5SQFIxUDFMMGVhcW9XPk5jTEtKSHFqdlZBS09oSkQ/SFBiNmNpMVF/TzB+SzduVE1XY3JdcihxXUpLQFZSbUE3dUpOVHZLakV2NExhSFZOQ0ZWRkU=", 7);
   }

   /**
    * Resets the retry budget, so each public queryPurchase gets the full number of attempts.
    */
   public final void queryPurchase(Function1 onConnect, Function1 onComplete) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onConnect, "onConnect");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onComplete, "onComplete");
      // Without this reset, failures left over from an earlier call would shrink the retry budget.
      retryCount = 0;
      connectWithRetry(onConnect, onComplete);
   }

   @Override
   public void onPurchasesUpdated(BillingResult res, List list) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(res, "res");
      // The purchase succeeds only when the update is OK, carries a list, and that list holds a
      // verified purchased "pro".
      if (res.getResponseCode() == 0 && list != null && hasProPurchase(list)) {
         for (Purchase purchase : (List<Purchase>) list) {
            // Acknowledges every purchase in the list, not only "pro", and ignores the
            // acknowledgement result.
            acknowledgeIfNeeded(purchase, NoOpBooleanCallback.INSTANCE);
         }
         postPurchaseOutcome(true);
      } else {
         postPurchaseOutcome(false);
      }
      logResponseCode(res.getResponseCode());
   }

   @Override
   public void onBillingSetupFinished(BillingResult res) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(res, "res");
      boolean ready;
      // On failure the state returns to Load0, so the next ensureConnected builds a new client
      // instead of waiting.
      if (res.getResponseCode() == 0) {
         viewModel.setState(ConnectionState.Ready);
         ready = true;
      } else {
         viewModel.setState(ConnectionState.Load0);
         ready = false;
      }
      postConnectResult(ready);
      logResponseCode(res.getResponseCode());
   }

   @Override
   public void onBillingServiceDisconnected() {
      // Only the state is reset here; callbacks waiting for a result are left in place.
      viewModel.setState(ConnectionState.Load0);
   }

   public final void launchPurchase(Function1 onConnect, final Function1 onComplete) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onConnect, "onConnect");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onComplete, "onComplete");
      // Registered before connecting so that either ProductDetailsCallback or onPurchasesUpdated
      // can deliver the final outcome.
      viewModel.setOnPurchaseResult(onComplete);
      ensureConnected(new ProductDetailsCallback(onConnect));
   }

   public final void refreshPurchases() {
      queryPurchasesIfReady();
   }

   /**
    * Must be called before any other method; it also drops any callbacks still pending on an
    * earlier view model.
    */
   public final void createViewModel() {
      viewModel = new BillingViewModel();
   }

   /**
    * Runs after each connect attempt of queryPurchase: it reports the connect result to onConnect,
    * then either queries purchases or schedules a retry.
    */
   final class ConnectCallback extends kotlin.jvm.internal.Lambda implements Function1 {
      private final Function1 onConnect;
      private final Function1 onComplete;

      ConnectCallback(Function1 onConnect, Function1 onComplete) {
         super(1);
         this.onConnect = onConnect;
         this.onComplete = onComplete;
      }

      private static final void invokeConnectCallback(Function1 $onConnect, boolean z) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onConnect, "$onConnect");
         $onConnect.invoke(z);
      }

      private static final void handlePurchasesResponse(BillingHelper this$0, BillingResult br, List list) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(br, "br");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "list");
         // A failed query counts the same as owning no verified "pro".
         boolean hasPro = br.getResponseCode() == 0 && BillingHelper.checkProPurchase(this$0, list);
         if (hasPro) {
            for (Purchase p : (List<Purchase>)list) {
               kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(p, "p");
               // Acknowledges each returned purchase only when a verified "pro" is among them;
               // acknowledgement results are ignored.
               processPurchase(this$0, p, NoOpBooleanCallbackAlt.INSTANCE);
            }
            forwardSetupResult(this$0, true);
         } else {
            forwardSetupResult(this$0, false);
         }
      }

      private static final void retryConnect(BillingHelper this$0, Function1 $onConnect, Function1 $onComplete) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onConnect, "$onConnect");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onComplete, "$onComplete");
         forwardConnectWithRetry(this$0, $onConnect, $onComplete);
      }

      /**
       * onConnect hears about every attempt, including failures that will be retried, so it can
       * run up to three times for one queryPurchase.
       */
      public final void handleConnectResult(boolean z) {
         BillingHelper.getActivity(BillingHelper.this).getHandler().post(() -> {
            invokeConnectCallback(onConnect, z);
         });
         final boolean connected = z;
         if (connected) {
            BillingClient client = BillingHelper.getViewModel(BillingHelper.this).getClient();
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                  .setProductType("inapp")
                  .build();
            final BillingHelper outer = BillingHelper.this;
            // The purchases callback ends the flow through forwardSetupResult, which answers the
            // onComplete registered in connectWithRetry.
            client.queryPurchasesAsync(params, (d_, list) -> {
               handlePurchasesResponse(outer, d_, list);
            });
         } else {
            final BillingHelper outer = BillingHelper.this;
            // The count before incrementing decides the retry. With maxRetries 2: first failure
            // reads 0 and retries, second reads 1 and retries, third reads 2 and gives up.
            int retries = BillingHelper.getRetryCount(outer);
            BillingHelper.setRetryCount(outer, retries + 1);
            if (retries < BillingHelper.getMaxRetries(BillingHelper.this)) {
               Handler handler = BillingHelper.getActivity(BillingHelper.this).getHandler();
               // Waits one second before reconnecting; the failed setup already set the state to
               // Load0, so ensureConnected starts a new connection.
               handler.postDelayed(() -> {
                  retryConnect(outer, onConnect, onComplete);
               }, 1000L);
            } else {
               // Retries are used up, so the caller's onComplete receives false.
               BillingHelper.forwardSetupResult(BillingHelper.this, false);
            }
         }
      }

      /**
       * Unboxes the argument, so a null Boolean would throw here.
       */
      @Override
      public Object invoke(Object o) { handleConnectResult((Boolean)o);
         return Unit.INSTANCE;
      }
   }

   /**
    * Runs after the connect started by launchPurchase: it reports the connect result, then looks
    * up the "pro" product and opens the purchase flow.
    */
   final class ProductDetailsCallback extends kotlin.jvm.internal.Lambda implements Function1 {
      private final Function1 onConnect;

      ProductDetailsCallback(Function1 onConnect) {
         super(1);
         this.onConnect = onConnect;
      }

      private static final void invokeProductCallback(Function1 $onConnect, boolean z) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onConnect, "$onConnect");
         $onConnect.invoke(z);
      }

      private static final void handleProductDetails(BillingHelper this$0, BillingResult res, List list) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(res, "res");
         // A null or empty details list means the product wasn't found, and the purchase outcome
         // becomes false.
         if (list != null && ((Collection) list).size() > 0) {
            SkuDetails details = (SkuDetails)list.get(0);
            BillingFlowParams params = BillingFlowParams.newBuilder()
                  .setSkuDetails(details)
                  .build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(params, "newBuilder().setSkuDetails(pro).build()");
            BillingClient client = BillingHelper.getViewModel(this$0).getClient();
            HostActivity _act = BillingHelper.getActivity(this$0);
            // Uses only the first details entry, the one for "pro".
            BillingResult result = client.launchBillingFlow(_act, params);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "vm.client.launchBillingFlow(act, flowParams)");
            // On a successful launch nothing is delivered here; the outcome arrives later through
            // onPurchasesUpdated.
            if (result.getResponseCode() == 0) {
               return;
            }
         }
         // Reached when there are no details or the flow couldn't be launched.
         BillingHelper.forwardPurchaseOutcome(this$0, false);
      }

      /**
       * onConnect is told the connect result first, then on success the "pro" in-app details are
       * queried.
       */
      public final void queryProductDetails(boolean z) {
         BillingHelper.getActivity(BillingHelper.this).getHandler().post(() -> {
            invokeProductCallback(onConnect, z);
         });
         if (z) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder()
                  .setSkusList(CollectionsKt.arrayListOf(new String[]{"pro"}))
                  .setType("inapp");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(
                  builder,
                  "newBuilder().setSkusList…lingClient.SkuType.INAPP)"
            );
            final BillingHelper outer = BillingHelper.this;
            BillingClient client = BillingHelper.getViewModel(outer).getClient();
            SkuDetailsParams request = builder.build();
            client.querySkuDetailsAsync(request, (d_, list) -> {
               handleProductDetails(outer, d_, list);
            });
         } else {
            // A failed connect fails the purchase at once, with no retry.
            BillingHelper.forwardPurchaseOutcome(BillingHelper.this, false);
         }
      }

      @Override
      public Object invoke(Object o) { queryProductDetails((Boolean)o);
         return Unit.INSTANCE;
      }
   }
}
