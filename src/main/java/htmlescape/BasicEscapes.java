/*
 * Builds the basic entity table from the five named markup references and a 161-entry level array.
 * In that array, letters and digits get 4, codes 128 to 160 get 2, and the rest start at 3. The
 * markup characters get 1, and so do tab, LF and CR when escapeWhitespace is set.
 */
package htmlescape;

import java.util.Arrays;

abstract class BasicEscapes {
   static EntityTable basicEscaper(boolean escapeWhitespace) {
      EntityTable.EntityBuilder builder = new EntityTable.EntityBuilder();
      builder.add(34, "&quot;");
      builder.add(38, "&amp;");
      builder.add(39, "&apos;");
      builder.add(60, "&lt;");
      builder.add(62, "&gt;");
      byte[] levels = new byte[161];
      Arrays.fill(levels, (byte)3);

      char code;
      for(code = 128; code < 161; ++code) {
         levels[code] = 2;
      }

      for(code = 65; code <= 90; ++code) {
         levels[code] = 4;
      }

      for(code = 97; code <= 122; ++code) {
         levels[code] = 4;
      }

      for(code = 48; code <= 57; ++code) {
         levels[code] = 4;
      }

      levels[39] = 1;
      levels[34] = 1;
      levels[60] = 1;
      levels[62] = 1;
      levels[38] = 1;
      if (escapeWhitespace) {
         levels[9] = 1;
         levels[10] = 1;
         levels[13] = 1;
      }

      // These writes overwrite the earlier 2s, so of codes 128 to 160 only 133 and 160 keep level
      // 2, while 127 moves from 3 to 1.
      for(code = 127; code <= 132; ++code) {
         levels[code] = 1;
      }

      for(code = 134; code <= 159; ++code) {
         levels[code] = 1;
      }

      return new EntityTable(builder, levels, new BasicEscapes.BasicFilter());
   }

   static final class BasicFilter implements EntityFilter {
   }
}
