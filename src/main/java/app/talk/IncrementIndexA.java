package app.talk;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IncrementIndexA extends Lambda implements Function1 {
   public static final IncrementIndexA INSTANCE = new IncrementIndexA();

   IncrementIndexA() {
      super(1);
   }

   public final Integer invoke(int x) {
      return x + 1;
   }

   @Override
   public Object invoke(Object o) {
      return invoke(((Number) o).intValue());
   }
}
