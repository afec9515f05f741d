/*
 * Shared do-nothing Function0 for places that need a callback object; invoke always returns
 * Unit.INSTANCE.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpVoidAction extends Lambda implements Function0 {
   public static final NoOpVoidAction INSTANCE = new NoOpVoidAction();

   NoOpVoidAction() {
      super(0);
   }

   public final void call() {
   }

   @Override
   public Object invoke() {
      this.call();
      return Unit.INSTANCE;
   }
}
