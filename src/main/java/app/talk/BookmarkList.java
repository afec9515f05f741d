/*
 * Wraps the name list handed in by BookmarkStore, and every edit changes that list in place.
 * Nothing is written until save() hands off to the store. getArr joins each name with its item's
 * title, looked up through the store.
 */
package app.talk;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookmarked talks as the screens use them: names in order, newest first, kept by BookmarkStore
 * (its "arrv" list) and written with its save.
 */
public final class BookmarkList {
   private final BookmarkStore store;
   private final ArrayList<String> names;

   /**
    * Package-private; the list is kept as given, not copied.
    */
   BookmarkList(BookmarkStore store, ArrayList<String> names) {
      this.store = store;
      this.names = names;
   }

   public final boolean contains(String name) {
      return this.names.contains(name);
   }

   public final boolean remove(String name) {
      // Removes only the first equal name and returns false when the name is absent.
      return this.names.remove(name);
   }

   public final void add(int index, String name) {
      this.names.add(index, name);
   }

   /** One {"k": name, "title": title} object per bookmark, in order: the form the bookmark list reads. */
   public final ArrayList<JSONObject> getArr() {
      ArrayList<JSONObject> arr = new ArrayList<>();
      try {
         for (String name : this.names) {
            MovieItem item = this.store.getItem(name);
            String title = item != null ? item.getTitle() : null;
            // When the store has no item, or the item has no title, the name itself is used as the
            // title.
            arr.add(new JSONObject().put("k", name).put("title", title != null ? title : name));
         }
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
      return arr;
   }

   public final void swap(int from, int to) {
      // Both indices must be inside the list, or Collections.swap throws
      // IndexOutOfBoundsException.
      Collections.swap(this.names, from, to);
   }

   public final void save() {
      this.store.save();
   }
}
