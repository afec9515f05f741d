package app.dictation;

import java.util.ArrayList;

/**
 * The items a list hands to the dictation modal (each a map with "item", "index" and "test"),
 * with the search keywords to mark in them.
 */
public final class DictationSession {
   private final ArrayList items;
   private ArrayList<String> keywords = new ArrayList<>();

   public DictationSession(ArrayList items) {
      this.items = items;
   }

   public final void setKeywords(ArrayList<String> keywords) {
      this.keywords = keywords;
   }
}
