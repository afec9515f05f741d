/*
 * Reads dictation material for a library item. An item is found by key, and its subtitle loader
 * supplies the default translation's JSON entries and the word segments for one index. A missing
 * translation counts as zero entries, and an index past its end yields null.
 */
package app.dictation;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.talk.SubtitleLoader;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ItemFetcher extends FetcherBase {
   public MovieItem findItem(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // Looks up the key in the shared application library held by AppContext.instance.
      return AppContext.instance.getLibrary().findByKey(key);
   }

   public int countItems(MovieItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      Collection entries = item.getSubtitles().loadDefaultTranslation();
      if (entries != null) {
         // An item without a default translation reports 0, not an error.
         return entries.size();
      }

      return 0;
   }

   public JSONObject getJsonItem(MovieItem item, SubtitleLoader titem, int index) {
      Intrinsics.checkNotNullParameter(item, "item");
      Intrinsics.checkNotNullParameter(titem, "titem");
      ArrayList entries = titem.loadDefaultTranslation();
      // Only indices below the list size are read: with 5 entries, index 5 gives null.
      if (entries != null && entries.size() > index) {
         return (JSONObject)entries.get(index);
      }

      return null;
   }

   public SubtitleLoader getTItem(MovieItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      return item.getSubtitles();
   }

   public TextSegments getTExtra(SubtitleLoader titem, int index) {
      Intrinsics.checkNotNullParameter(titem, "titem");
      return titem.getContent(index);
   }
}
