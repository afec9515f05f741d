package app.talk;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IncrementIndexB extends Lambda implements Function1 {
   public static final IncrementIndexB INSTANCE = new IncrementIndexB();

   IncrementIndexB() {
      super(1);
   }

   public final Integer invoke(int y) {
      return y + 1;
   }

   @Override
   public Object invoke(Object o) {
      return invoke(((Number) o).intValue());
   }
}
