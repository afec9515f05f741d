package app.talk;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

import app.dictation.BaseItem;
import app.dictation.ProgressStore;

import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class VersionedTranscript extends ProgressStore {
   public VersionedTranscript(String name, PrefsStore lastInfo) {
      super(name, lastInfo);
      this.migrate();
   }

   private final void migrate() {
      Number num = this.getLastInfo().getNumber("ver");
      if (!(num instanceof Integer)) {
         num = null;
      }

      int version;
      if (num != null) {
         version = (Integer) num;
      } else {
         version = 0;
      }

      ArrayMap map = this.loadEntries();
      if (version < 1) {
         map = this.migrateV0(map);
      }

      if (version < 2) {
         map = this.migrateV1(map);
      }

      if (version < 3) {
         map = this.migrateV2(map);
      }

      if (version < 4) {
         map = this.migrateV3(map);
      }

      this.setEntries(map);
   }

   private final ArrayMap migrateV0(ArrayMap inEntries) {
      try {
         ArrayMap output = new ArrayMap();
         BaseItem item = AppContext.x.getItemStore().getItem(this.getName());
         if (item == null) {
            return output;
         } else {
            ArrayList aCurrentChunk = item.getLoader().loadDefaultTranslation();
            if (aCurrentChunk == null) {
               return output;
            } else {
               Iterator keys = inEntries.keySet().iterator();

               while(keys.hasNext()) {
                  Integer key = (Integer) keys.next();
                  ProgressStore.ProgressEntry e = (ProgressStore.ProgressEntry)inEntries.get(key);
                  if (e != null) {
                     if (aCurrentChunk.size() > key) {
                        JSONObject chunk = (JSONObject)aCurrentChunk.get(key);
                        int length = chunk.getString("content1").length();
                        boolean done = e.getCurrent() >= length;
                        e.setDone(done);
                     }

                     output.put(key, e);
                  }
               }

               return output;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final ArrayMap migrateV1(ArrayMap inEntries) {
      return this.remapCues(inEntries, 1, 2);
   }

   private final ArrayMap migrateV2(ArrayMap inEntries) {
      return this.remapCues(inEntries, 2, 3);
   }

   private final ArrayMap migrateV3(ArrayMap inEntries) {
      return this.remapCues(inEntries, 3, 4);
   }

   private final ArrayMap remapCues(ArrayMap inEntries, int fromLevel, int toLevel) {
      try {
         SubtitleLoader loader = new SubtitleLoader(this.getName());
         ArrayList oldCues = loader.loadTranslationsForLevel("en", fromLevel);
         ArrayList newCues = loader.loadTranslationsForLevel("en", toLevel);
         if (oldCues != null && newCues != null) {
            if (oldCues.size() == newCues.size()) {
               return inEntries;
            } else {
               ArrayMap output = new ArrayMap();
               int searchFrom = 0;
               Iterator keys = inEntries.keySet().iterator();

               nextKey:
               while(keys.hasNext()) {
                  Integer key = (Integer) keys.next();
                  ProgressStore.ProgressEntry e = (ProgressStore.ProgressEntry)inEntries.get(key);
                  if (e == null) {
                     continue;
                  }

                  if (key >= oldCues.size()) {
                     continue;
                  }

                  String txt = ((JSONObject)oldCues.get(key)).getString("content1");
                  int count = newCues.size();

                  for(int x = searchFrom; x < count; ++x) {
                     String candidate = ((JSONObject)newCues.get(x)).getString("content1");
                     if (Intrinsics.areEqual(txt, candidate)) {
                        output.put(x, e);
                        searchFrom = x + 1;
                        continue nextKey;
                     }
                  }
               }

               return output;
            }
         } else {
            return inEntries;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void save() {
      super.save();
      this.getLastInfo().putInt("ver", 4);
      this.getLastInfo().commit();
   }

   // Rethrows checked JSON exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
