package app.talk;

import app.talk2.VocaSettings;

/**
 * Values live in the store. The fields only supply the fallback when no entry of the matching type
 * exists: quality 0, system keyboard true.
 */
public final class SettingsPreferences extends VocaSettings {
   private int downloadQuality;
   private boolean systemKeyboard = true;

   @Override
   public String getPrefsName() {
      return AppFiles.buildCommentUrl$default("Settings.1", null, 1, null);
   }

   public final int getDownloadQuality() {
      // Only an Integer counts; any other Number type falls back to the field.
      Number stored = this.getPrefs().getNumber("downloadQuality");
      int quality;
      if (stored instanceof Integer) {
         quality = stored.intValue();
      } else {
         quality = this.downloadQuality;
      }

      return quality;
   }

   /** The media download quality (see MovieItem.getUrls). */
   public final int getQuality() {
      return getDownloadQuality();
   }

   public final boolean getSystemKeyboard() {
      // The key differs from the property name and must stay as is to read saved values.
      Boolean stored = this.getPrefs().getBoolean("charSystemKeyboard");
      boolean enabled;
      if (stored != null) {
         enabled = stored;
      } else {
         enabled = this.systemKeyboard;
      }

      return enabled;
   }

   /** Character dictation types with the system keyboard (e.g. pinyin input) instead of the keypad. */
   public final boolean getUsePinyin() {
      return getSystemKeyboard();
   }

   /** Character dictation shows the word shapes (lengths) of the hidden sentence. */
   public final boolean getUseFurigana() {
      return getCharWordLength();
   }

   public final void setDownloadQuality(int quality) {
      this.downloadQuality = quality;
      this.getPrefs().putInt("downloadQuality", quality);
   }

   public final void setSystemKeyboard(boolean enabled) {
      this.systemKeyboard = enabled;
      this.getPrefs().putBoolean("charSystemKeyboard", enabled);
   }

   /** Large text is used on a large (tablet) screen. */
   public final boolean largeText() {
      return AppContext.INSTANCE.getDeviceInfo().isLargeScreen();
   }

   /** The text sizes the settings screens and bars use. */
   public final TalkListAdapter textSizes() {
      return AppContext.INSTANCE.getTextSizes();
   }
}
