package app.billing;

import O1.Unit;

import Y1.Function1;

/**
 * Callback that discards the acknowledgement result for purchases acknowledged after a purchase
 * query.
 */
final class NoOpBooleanCallbackAlt extends Z1.Lambda implements Function1 {
   public static final NoOpBooleanCallbackAlt INSTANCE = new NoOpBooleanCallbackAlt();

   NoOpBooleanCallbackAlt() {
      super(1);
   }

   public final void onResult(boolean z) {
   }

   @Override
   public Object invoke(Object o) { onResult((Boolean)o);
      return Unit.a;
   }
}
