package app.talk;

import app.ui.StringDecoder;

public final class EncodedStrings {
   public static final EncodedStrings INSTANCE = new EncodedStrings();

   private EncodedStrings() {
   }

   public final String firstText() {
      return StringDecoder.INSTANCE.decode("", 6);
   }

   public final String secondText() {
      return StringDecoder.INSTANCE.decode("", 12);
   }

   public final String thirdText() {
      return StringDecoder.INSTANCE.decode("", 9);
   }
}
