/*
 * Builds the full entity table the same way as the basic one, with the same five named references
 * and starting levels. It also marks the control codes 1 to 8, 11, 12 and 14 to 31 with level 1.
 */
package htmlescape;

import java.util.Arrays;

abstract class FullEscapes {
   static EntityTable fullEscaper(boolean escapeWhitespace) {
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

      // Code 0 is never marked and keeps level 3. Tab, LF and CR reach level 1 only through
      // escapeWhitespace.
      for(code = 1; code <= 8; ++code) {
         levels[code] = 1;
      }

      levels[11] = 1;
      levels[12] = 1;

      for(code = 14; code <= 31; ++code) {
         levels[code] = 1;
      }

      // These run after the 128 to 160 fill, so codes 133 and 160 stay at level 2.
      for(code = 127; code <= 132; ++code) {
         levels[code] = 1;
      }

      for(code = 134; code <= 159; ++code) {
         levels[code] = 1;
      }

      return new EntityTable(builder, levels, new FullEscapes.FullFilter());
   }

   static final class FullFilter implements EntityFilter {
   }
}
