/*
 * Kotlin one-argument callback that takes a Boolean and ignores it; a null argument fails when it
 * is unboxed.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpBooleanAction extends Lambda implements Function1 {
   public static final NoOpBooleanAction INSTANCE = new NoOpBooleanAction();

   NoOpBooleanAction() {
      super(1);
   }

   public final void call(boolean value) {
   }

   @Override
   public Object invoke(Object value) {
      // The cast and unboxing are needed because Function1.invoke takes an Object.
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }
}
