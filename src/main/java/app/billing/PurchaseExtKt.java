/*
 * Reads a purchase's state after a null check; hasProPurchase compares this value with 1 to keep
 * only completed purchases.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public abstract class PurchaseExtKt {
   public static final int getPurchaseState(Purchase purchase) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(purchase, "<this>");
      return purchase.getPurchaseState();
   }
}
