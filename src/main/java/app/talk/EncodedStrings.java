package app.talk;

import app.ui.StringDecoder;

public final class EncodedStrings {
   public static final EncodedStrings INSTANCE = new EncodedStrings();
   public static final EncodedStrings instance = INSTANCE;

   private EncodedStrings() {
   }

   public final String firstText() {
      return orLocalServer(StringDecoder.INSTANCE.decode("", 6), "/api");
   }

   public final String secondText() {
      return orLocalServer(StringDecoder.INSTANCE.decode("", 12), "/config");
   }

   public final String thirdText() {
      return orLocalServer(StringDecoder.INSTANCE.decode("", 9), "/status");
   }

   // A blank decoded address means the replacement server on this machine (stubs/java/talkserver), whose
   // address the system property "talkdict.server" gives (README: "Replacement server").
   private static String orLocalServer(String address, String path) {
      return address.length() > 0 ? address : System.getProperty("talkdict.server", "http://localhost:8765") + path;
   }
}
