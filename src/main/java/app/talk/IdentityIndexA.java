package app.talk;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdentityIndexA extends Lambda implements Function1 {
   public static final IdentityIndexA INSTANCE = new IdentityIndexA();

   IdentityIndexA() {
      super(1);
   }

   public final Integer invoke(int x) {
      return x;
   }

   @Override
   public Object invoke(Object o) {
      return invoke(((Number) o).intValue());
   }
}
