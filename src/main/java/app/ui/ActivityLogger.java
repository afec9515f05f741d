/*
 * Keeps the set of days on which activity under one name was recorded, and persists it to a
 * per-name store. The constructor loads the set from the store if it was saved less than a day
 * ago. Otherwise it rebuilds the set from log files whose names start with a date and carry this
 * logger's name. record adds a day and marks the set changed, contains tests a day, and release
 * writes the set and the save time back only when something changed.
 */
package app.ui;

import androidx.collection.ArraySet;

import app.talk.AppFiles;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;

public abstract class ActivityLogger {
   private PrefsStore store;
   private final String name;
   /**
    * Holds formatIsoDate strings rather than Date objects, so recording the same formatted value
    * twice keeps one entry.
    */
   private final ArraySet dates;
   /**
    * Set by record and cleared by release after a save, so release skips rewriting an unchanged
    * set.
    */
   private boolean dirty;

   public ActivityLogger(String name) {
      this.name = name;
      this.dates = new ArraySet();
      this.load();
   }

   /**
    * Opens the store at "r/<name>.3" on first use and reuses it afterwards.
    */
   private final PrefsStore getStore() {
      if (this.store == null) {
         this.store = new PrefsStore(AppFiles.storePath("r/" + this.name + ".3", (String)null, 1, (Object)null));
      }

      return this.store;
   }

   private final void load() {
      JSONArray array = this.getStore().getArray("a");
      if (array == null) {
         array = new JSONArray();
      }

      // The saved list is reused only if it was written within the last day.
      String savedAt = this.getStore().getString("d");
      if (savedAt != null) {
         Date date = DateUtilsKt.parseIsoDate(savedAt);
         if (date != null && DateUtilsKt.isNewerThan(date, 86400)) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
               // A missing or non-string entry reads as "" and is skipped, so the set never holds
               // empty keys.
               String s = array.optString(i, "");
               if (s.length() > 0) {
                  this.dates.add(s);
               }
            }
         }
      }

      // Otherwise the dates are rebuilt from the names of the log files.
      if (this.dates.isEmpty()) {
         String dir = AppFiles.logPath("", (String)null, 1, (Object)null);

         try {
            File[] files = new File(dir).listFiles();
            if (files != null) {
               // Matches file names that begin with three dash-separated digit groups, then a dot,
               // this logger's name and another dot.
               String pattern = "^([0-9]+)-([0-9]+)-([0-9]+)\\." + this.name + "\\.";
               for (int i = 0; i < files.length; ++i) {
                  File f = files[i];
                  if (StringUtilsKt.matchesPattern(f.getName(), pattern)) {
                     Date date = DateUtilsKt.parseIsoDate(f.getName());
                     if (date != null) {
                        // record marks the set dirty, so a rebuilt list is written on the next
                        // save.
                        this.record(date);
                     }
                  }
               }
            }
         } catch (Exception e) {
            // A failure while listing or parsing goes to ErrorLogger, and the set keeps whatever
            // was added before it.
            ErrorLogger.logError(e);
         }
      }

   }

   private final JSONArray toJsonArray() {
      JSONArray a = new JSONArray();
      for (String it : (ArraySet<String>)this.dates) {
         a.put(it);
      }

      return a;
   }

   public final void record(Date d) {
      this.dates.add(DateUtilsKt.formatIsoDate(d));
      this.dirty = true;
   }

   public final boolean contains(Date d) {
      String k = DateUtilsKt.formatIsoDate(d);
      return this.dates.contains(k);
   }

   public final String getName() {
      return this.name;
   }

   /**
    * The "d" timestamp written here is what load compares against its 86400-second window.
    */
   public void release() {
      if (this.dirty) {
         this.getStore().putArray("a", this.toJsonArray());
         this.getStore().putString("d", DateUtilsKt.formatIsoDate(new Date()));
         this.getStore().save();
         this.dirty = false;
      }

   }
}
