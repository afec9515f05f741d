/*
 * Decodes character references with the full table; null, or text without '&', comes back
 * unchanged.
 */
package htmlescape;

public abstract class HtmlUnescaper {
   public static String unescape(String text) {
      if (text == null) {
         return null;
      } else {
         return text.indexOf(38) < 0 ? text : EntityDecoder.unescapeEntities(text, EntityTable.fullEncoder);
      }
   }
}
