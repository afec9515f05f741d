package app.talk;

import app.talk2.VocaSettings;
import app.ui.MatchMode;
import com.dalvizo.SettingsFragment;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Values live in the store. The fields only supply the fallback when no entry of the matching type
 * exists: quality 0, system keyboard true.
 */
public final class SettingsPreferences extends VocaSettings implements SettingsFragment.SettingsListener {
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

   /**
    * The rows of the settings page that opens from the drawer's header (a SettingsFragment with no
    * opener): the stored settings that the dictation, repeater and vocabulary read and that no
    * popup of theirs offers.
    */
   @Override
   public ArrayList<HashMap<String, Object>> getSettingsData() {
      ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
      rows.add(row(null, "Dictation - TEDICT", "section", null));
      rows.add(row("charWordLength", "Word Length", "switch", getCharWordLength()));
      rows.add(row(null, "Shadowing", "section", null));
      rows.add(row("repeaterShadowingFlag", "On / Off", "switch", getRepeaterShadowingFlag()));
      HashMap<String, Object> percent = row("repeaterShadowingPercent", "Time Amount", "radio", (int) (getRepeaterShadowingPercent() * 100) + " %");
      ArrayList<String> percents = new ArrayList<>();
      for (int i = 1; i <= 30; i++) {
         percents.add(i * 10 + " %");
      }
      percent.put("options", percents);
      rows.add(percent);
      rows.add(row("repeaterShadowingRecognitionWithoutRecording", "Recognition Only", "switch", getRepeaterShadowingRecognitionWithoutRecording()));
      rows.add(row(null, "Vocabulary", "section", null));
      HashMap<String, Object> search = row("vocaTextSearch", "Text Search", "radio", getTextSearch().name());
      ArrayList<String> modes = new ArrayList<>();
      for (MatchMode mode : MatchMode.values()) {
         modes.add(mode.name());
      }
      search.put("options", modes);
      rows.add(search);
      return rows;
   }

   private static HashMap<String, Object> row(String key, String label, String type, Object value) {
      HashMap<String, Object> row = new HashMap<>();
      if (key != null) row.put("key", key);
      row.put("label", label);
      row.put("type", type);
      if (value != null) row.put("default", value);
      return row;
   }

   /** A row of that page changed: the setting is stored and written at once. */
   @Override
   public void onSettingChanged(String key, Object value) {
      switch (key) {
         case "charWordLength": setCharWordLength((Boolean) value); break;
         case "repeaterShadowingFlag": setRepeaterShadowingFlag((Boolean) value); break;
         case "repeaterShadowingPercent": setRepeaterShadowingPercent(Integer.parseInt(((String) value).replace(" %", "")) / 100f); break;
         case "repeaterShadowingRecognitionWithoutRecording": setRepeaterShadowingRecognitionWithoutRecording((Boolean) value); break;
         case "vocaTextSearch": setTextSearch(MatchMode.valueOf((String) value)); break;
         default: return;
      }
      save();
   }
}
