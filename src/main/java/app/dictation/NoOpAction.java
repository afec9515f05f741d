/*
 * Kotlin no-argument function that does nothing and returns Unit; one shared INSTANCE serves all
 * callers.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
   public static final NoOpAction INSTANCE = new NoOpAction();

   NoOpAction() {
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
