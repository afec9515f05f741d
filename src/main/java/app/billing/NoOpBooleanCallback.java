/*
 * Singleton callback that ignores its Boolean and returns Unit; onPurchasesUpdated passes it when
 * acknowledging purchases.
 */
package app.billing;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

final class NoOpBooleanCallback extends kotlin.jvm.internal.Lambda implements Function1 {
   public static final NoOpBooleanCallback INSTANCE = new NoOpBooleanCallback();

   NoOpBooleanCallback() {
      super(1);
   }

   public final void onResult(boolean z) {
   }

   /**
    * Unboxes the argument, so a null would throw before the empty body runs.
    */
   @Override
   public Object invoke(Object o) { onResult((Boolean)o);
      return Unit.INSTANCE;
   }
}
