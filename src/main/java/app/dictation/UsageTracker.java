/*
 * Groups the app's usage logs and works out the date of first use, kept in a preferences store.
 * The constructor reuses a stored first date only while the stored check date passes isNewerThan.
 * Otherwise it rescans the app directory for the earliest date-named file and writes the result
 * and a new check date back. resetAll releases all four logs.
 */
package app.dictation;

import app.talk.AppFiles;

import java.io.File;
import java.util.Date;

import app.ui.DateUtilsKt;
import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

public final class UsageTracker {
   /**
    * Opened lazily by getDatabase, and kept after that.
    */
   private PrefsStore database;
   private final ActivationTracker activationTracker;
   private final DictationLog dictationLog;
   private final MovieLog movieLog;
   private final VocabularyLog vocabularyLog;
   private final Date firstDate;

   public UsageTracker() {
      super();
      this.activationTracker = new ActivationTracker();
      this.dictationLog = new DictationLog();
      this.movieLog = new MovieLog();
      this.vocabularyLog = new VocabularyLog();
      Date storedFirstDate = null;
      // A missing or unparsable value leaves storedFirstDate null and forces a rescan.
      String value = this.getDatabase().getString("firstDate");
      if (value != null) {
         storedFirstDate = DateUtilsKt.parseIsoDate(value);
      }

      value = this.getDatabase().getString("d");
      boolean checkedRecently;
      if (value != null) {
         Date checkDate = DateUtilsKt.parseIsoDate(value);
         // isNewerThan(checkDate, 86400) decides whether the cached first date may still be used.
         checkedRecently = checkDate != null && DateUtilsKt.isNewerThan(checkDate, 86400);
      } else {
         checkedRecently = false;
      }

      if (storedFirstDate != null && checkedRecently) {
         this.firstDate = storedFirstDate;
      } else {
         // Use the oldest date-named file in the app directory as the first date
         File[] files = new File(AppFiles.getDirectoryDefault("", null, 1, null)).listFiles();
         // Starts at now, so with no files or no parsable names the first date becomes the current
         // time.
         Date earliest = new Date();
         if (files != null) {
            int count = files.length;

            for(int index = 0; index < count; ++index) {
               String name = files[index].getName();
               Intrinsics.checkNotNullExpressionValue(name, "f.name");
               Date fileDate = DateUtilsKt.parseIsoDate(name);
               // Keeps only names that parse as dates strictly earlier than the best so far; other
               // files are skipped.
               if (fileDate != null && fileDate.compareTo(earliest) == -1) {
                  earliest = fileDate;
               }
            }
         }

         this.firstDate = earliest;
         this.getDatabase().putString("firstDate", DateUtilsKt.formatIsoDate(earliest));
         this.getDatabase().putString("d", DateUtilsKt.formatIsoDate(new Date()));
         // Both dates are written and applied together, so the next start can reuse them without a
         // rescan.
         this.getDatabase().apply();
      }

   }

   private final PrefsStore getDatabase() {
      if (this.database == null) {
         this.database = new PrefsStore(AppFiles.getFileDefault("r/records.4", null, 1, null));
      }

      PrefsStore store = this.database;
      Intrinsics.checkNotNull(store);
      return store;
   }

   public final ActivationTracker getActivationTracker() {
      return this.activationTracker;
   }

   public final DictationLog getDictationLog() {
      return this.dictationLog;
   }

   /**
    * Returns the same DictationLog instance as getDictationLog.
    */
   public final DictationLog getTracker() {
      return this.dictationLog;
   }

   public final Date getFirstDate() {
      return this.firstDate;
   }

   public final MovieLog getMovieLog() {
      return this.movieLog;
   }

   public final VocabularyLog getVocabularyLog() {
      return this.vocabularyLog;
   }

   /**
    * Releases each log in turn; the objects stay in place and the first date is kept.
    */
   public final void resetAll() {
      this.activationTracker.release();
      this.dictationLog.release();
      this.movieLog.release();
      this.vocabularyLog.release();
   }
}
