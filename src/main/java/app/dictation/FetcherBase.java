/*
 * Contract for reading a talk's lines. A caller finds the MovieItem by key and gets its
 * SubtitleLoader with getTItem, then reads line JSON and segments by index, since both need that
 * loader, up to countItems.
 */
package app.dictation;

import app.talk.MovieItem;
import app.talk.SubtitleLoader;

import org.json.JSONObject;

/**
 * Reads the dictation lines of a talk: the talk by key, its line count, a line's JSON, the talk's
 * transcript store and a line's word segments.
 */
public abstract class FetcherBase {
   public abstract MovieItem findItem(String key);

   public abstract int countItems(MovieItem item);

   public abstract JSONObject getJsonItem(MovieItem item, SubtitleLoader titem, int index);

   public abstract SubtitleLoader getTItem(MovieItem item);

   public abstract TextSegments getTExtra(SubtitleLoader titem, int index);
}
