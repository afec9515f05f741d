/*
 * Wraps a list's item maps for the dictation modal and turns them into an ItemHolder through a
 * character-type binder that carries the keywords.
 */
package app.dictation;

import java.util.ArrayList;

/**
 * The items a list hands to the dictation modal (each a map with "item", "index" and "test"),
 * with the search keywords to mark in them.
 */
public final class DictationSession {
   private final ArrayList items;
   /**
    * Starts as an empty list, so toHolder never passes null to the binder.
    */
   private ArrayList<String> keywords = new ArrayList<>();

   public DictationSession(ArrayList items) {
      this.items = items;
   }

   public final void setKeywords(ArrayList<String> keywords) {
      this.keywords = keywords;
   }

   /** The items as the modal takes them: rebuilt by character (as no button chose), from the first. */
   public final ItemHolder toHolder() {
      // The Char type is fixed here, so the modal's SessionViewModel reports by-character for
      // every list session.
      TalkItemBinder binder = new TalkItemBinder(app.talk.DictationType.Char, this.items);
      binder.setEntries(this.keywords);
      return new ItemHolder(binder, -1);
   }
}
