/*
 * Builds the per-index entry maps of a dictation page for TalkItemSource. Each entry combines the
 * item and index with the subtitle JSON and word segments from an ItemFetcher and with the item's
 * progress and bookmark records. The stored DictationType selects which progress store is read,
 * and an index with no JSON or no segments yields null instead of a partial entry.
 */
package app.dictation;

import androidx.collection.ArrayMap;

import app.talk.DictationType;
import app.talk.MovieItem;
import app.talk.SubtitleLoader;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class TalkItemBinder extends TalkItemSource {
   /**
    * Chooses which of the item's progress stores createEntry reads.
    */
   private DictationType type;

   public TalkItemBinder(DictationType type, MovieItem talkItem) {
      super(talkItem);
      Intrinsics.checkNotNullParameter(type, "t");
      Intrinsics.checkNotNullParameter(talkItem, "talkItem");
      this.type = DictationType.Char;
      this.type = type;
   }

   @Override
   public ArrayMap createEntry(ItemFetcher fetcher, MovieItem item, int index) {
      Intrinsics.checkNotNullParameter(fetcher, "fetcher");
      Intrinsics.checkNotNullParameter(item, "item");
      // The progress store depends on the dictation type, so the same line can carry a different
      // status for another type.
      ProgressStore progress = item.getProgressStore(this.type);
      FlagStore flags = item.getFlagStore();
      SubtitleLoader subtitles = fetcher.getTItem(item);
      ArrayMap entry = new ArrayMap();
      entry.put("item", item);
      entry.put("index", index);
      JSONObject test = fetcher.getJsonItem(item, subtitles, index);
      // A null return marks the index as having no entry; nothing partly filled is returned.
      if (test == null) {
         return null;
      } else {
         entry.put("test", test);
         TextSegments extra = fetcher.getTExtra(subtitles, index);
         if (extra == null) {
            return null;
         } else {
            entry.put("tExtra", extra);
            // Status and bookmark are stored under the same index as the subtitle line they belong
            // to.
            entry.put("status", progress.getEntry(index));
            entry.put("bookmark", flags.getEntry(index));
            return entry;
         }
      }
   }

   public final DictationType getType() {
      return this.type;
   }

   public TalkItemBinder(DictationType type, ArrayList items) {
      super(items);
      Intrinsics.checkNotNullParameter(type, "t");
      Intrinsics.checkNotNullParameter(items, "a");
      this.type = DictationType.Char;
      this.type = type;
   }
}
