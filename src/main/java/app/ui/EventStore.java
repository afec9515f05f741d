/*
 * Keeps per-day lists of JSON event objects, cached in memory by formatted date and backed by one
 * file per day named "<date>.<name>" in the log directory. get reads a day's file on first access
 * and caches the list. add appends to that list and marks the day pending. release rewrites each
 * pending day's file and clears the pending marks. log combines these steps for a single event
 * stamped with the current time.
 */
package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import app.talk.AppFiles;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventStore {
   private final ArrayMap listsByDate = new ArrayMap();
   /**
    * Days changed since the last release; only these are written out.
    */
   private final ArraySet dates = new ArraySet();
   private final String name;

   public EventStore(String name) {
      this.name = name;
   }

   private final String getFileName(Date d) {
      return this.buildFileName(DateUtilsKt.formatIsoDate(d));
   }

   private final String buildFileName(String k) {
      return AppFiles.logPath(k + "." + this.name, (String)null, 1, (Object)null);
   }

   /**
    * get loads the day's file first, so new events are appended to those already saved.
    */
   public final void add(Date d, JSONObject v) {
      ArrayList entries = this.get(d);
      String k = DateUtilsKt.formatIsoDate(d);
      if (entries == null) {
         entries = new ArrayList();
         this.listsByDate.put(k, entries);
      }

      entries.add(v);
      this.dates.add(k);
   }

   public final ArrayList<JSONObject> get(Date d) {
      try {
         String k = DateUtilsKt.formatIsoDate(d);
         ArrayList entries = (ArrayList)this.listsByDate.get(k);
         // When the file has no "a" array, nothing is cached and null is returned, so the next get
         // reads the file again.
         if (entries == null) {
            String fileName = this.getFileName(d);
            JSONArray array = (new PrefsStore(fileName)).getArray("a");
            if (array != null) {
               entries = new ArrayList();
               int length = array.length();
               for (int i = 0; i < length; ++i) {
                  Object item = array.get(i);
                  // Items that are not JSON objects are dropped from the cached list.
                  if (item instanceof JSONObject) {
                     entries.add(item);
                  }
               }

               this.listsByDate.put(k, entries);
            }
         }

         return entries;
      } catch (Throwable thrown) {
         // Checked JSON exceptions leave this method unchecked and undeclared.
         throw rethrow(thrown);
      }
   }

   /**
    * Records one named event with its parameters under today's date and writes the day out.
    */
   public final void log(String event, java.util.Map params) {
      try {
         // The params entries become the object's fields; a params key "event" is overwritten by
         // the event name.
         JSONObject v = new JSONObject(params);
         v.put("event", event);
         this.add(new Date(), v);
         // Releasing after every event rewrites today's whole file each time.
         this.release();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final void release() {
      for (String k : (ArraySet<String>)this.dates) {
         ArrayList l = (ArrayList)this.listsByDate.get(k);
         if (l != null) {
            String fileName = this.buildFileName(k);
            // The old file is removed before a new store is opened on that path, so the store does
            // not start from the old contents.
            if (StringUtilsKt.fileExists(fileName)) {
               StringUtilsKt.deleteFile(fileName);
            }

            JsonStore store = new PrefsStore(fileName);
            store.putArray("a", new JSONArray(l));
            store.save();
         }
      }

      // Cached lists stay in listsByDate after release; only the pending marks are cleared.
      this.dates.clear();
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call sites, so callers need no throws clause.
      throw (T)thrown;
   }
}
