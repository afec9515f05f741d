/*
 * Single shared Kotlin Function1 that accepts a Boolean and does nothing. Its invoke unboxes the
 * argument, so passing null throws.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpBooleanCallback extends Lambda implements Function1 {
   public static final NoOpBooleanCallback INSTANCE = new NoOpBooleanCallback();

   NoOpBooleanCallback() {
      super(1);
   }

   public final void call(boolean value) {
   }

   @Override
   public Object invoke(Object value) {
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }
}
