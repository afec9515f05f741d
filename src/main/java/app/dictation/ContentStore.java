/*
 * Loads text content for a named item from stored JSON arrays and serves it as styled segments by
 * index, caching at two levels. loadArray reads the "arr" array from a file path built from the
 * store name and a key, keeps the object elements and caches that list by key. getContent uses the
 * shared AppContext to find the movie entry with this store's name, its sheet style and its
 * content name. It then turns element x's "content1" text into a TextSegments object cached by x,
 * and getSegment and get simply call getContent.
 */
package app.dictation;

import androidx.collection.ArrayMap;

import app.talk.AppFiles;
import app.talk.AppContext;
import app.talk.MovieItem;

import java.util.ArrayList;

import app.ui.JsonUtils;
import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentStore {
    private final String name;
    /**
     * Maps a key to the list of JSONObject elements read by loadArray; only non-empty lists are
     * stored here.
     */
    private final ArrayMap arrayCache;
    /**
     * Maps an index to the TextSegments built by getContent; the key is the index alone, not the
     * content name.
     */
    private final ArrayMap contentCache;

    public ContentStore(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.arrayCache = new ArrayMap();
        this.contentCache = new ArrayMap();
    }

    public final String getName() {
        return this.name;
    }

    protected final ArrayMap getArrayCache() {
        return this.arrayCache;
    }

    protected ArrayList loadArray(String k) {
        try {
            Intrinsics.checkNotNullParameter(k, "k");
            if (this.arrayCache.containsKey(k)) {
                return (ArrayList)this.arrayCache.get(k);
            } else {
                // Each cache miss opens a new PrefsStore on the path built from this store's name
                // and k, so only the cache prevents repeated reads.
                String filename = AppFiles.getContentPath(this.name, k);
                PrefsStore p = new PrefsStore(filename);
                JSONArray containerSets = p.getArray("arr");
                // A missing or empty "arr" returns null and is not cached, so the next call for
                // the same key reads the file again.
                if (containerSets != null && containerSets.length() > 0) {
                    ArrayList rr = new ArrayList();
                    int length = containerSets.length();

                    // only object elements are kept
                    for(int index = 0; index < length; ++index) {
                        Object item = containerSets.get(index);
                        JSONObject json = item instanceof JSONObject ? (JSONObject)item : null;
                        if (json != null) {
                            rr.add(json);
                        }
                    }

                    // For example, an array holding three objects and one string caches a
                    // two-element list.
                    this.arrayCache.put(k, rr);
                    return rr;
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            // JSONException is checked and can come from containerSets.get; sneakyThrow rethrows
            // it unchanged, so callers see it without a throws clause.
            throw sneakyThrow(e);
        }
    }

    public final TextSegments getSegment(int x) {
        return getContent(x);
    }

    public final TextSegments get(int x) {
        return getContent(x);
    }

    public final TextSegments getContent(int x) {
        // Only non-null segments are ever stored, so a hit never yields null; lookups that ended
        // in null are recomputed on each call.
        if (this.contentCache.containsKey(x)) {
            Object cached = this.contentCache.get(x);
            Intrinsics.checkNotNull(cached);
            return (TextSegments)cached;
        } else {
            AppContext app = AppContext.shared;
            MovieItem movie = app.getMovies().byName(this.name);
            SheetStyle style = app.getSheetStyles().forStyle(movie.getStyleName());
            String contentName = movie.getContentName();
            ArrayList ta = this.loadArray(contentName);
            if (ta == null) {
                return null;
            } else if (ta.size() <= x) {
                return null;
            } else {
                Object item = ta.get(x);
                Intrinsics.checkNotNullExpressionValue(item, "ta[x]");
                // Only the "content1" field is read, and it is paired with the movie's sheet style
                // to build the segments.
                String s1 = JsonUtils.getText((JSONObject) item, "content1");
                int key = x;
                TextSegments content = new TextSegments(s1, style);
                this.contentCache.put(key, content);
                return (TextSegments)this.contentCache.get(x);
            }
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Immutable holder of a start index, an end index and a non-null text.
     */
    public static final class ContentEntry {
        private final int startIndex;
        private final int endIndex;
        private final String content;

        public ContentEntry(int startIndex, int endIndex, String cont) {
            Intrinsics.checkNotNullParameter(cont, "cont");
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.content = cont;
        }

        public final int getStartIndex() {
            return this.startIndex;
        }

        public final int getEndIndex() {
            return this.endIndex;
        }

        public final String getContentText() {
            return this.content;
        }
    }
}
