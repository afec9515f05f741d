/*
 * Builds and persists an inverted word index over the talks named by getSearchNames: each word
 * maps to talk numbers, which are positions in the names list, and each number maps to the word's
 * positions in that talk. The constructor loads names, already indexed talks and the index from a
 * PrefsStore named by getDbName, then indexNames adds any talk not yet indexed and saves. saveAll
 * writes names, searchedWords and dictionary together, and a talk number stays meaningful only
 * while names keeps its order. Bookmark and history lists are separate StringListStores opened on
 * first use.
 */
package app.talk2;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.JsonUtils;
import app.ui.PrefsStore;
import app.ui.StringListStore;

import app.dictation.BaseItem;
import app.dictation.ItemStore;
import app.dictation.WordIndex;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VocaStore {
    /**
     * Maps a word to talk numbers (indices into names) and each number to that word's positions in
     * the talk, appended in the order the talk's phrase index lists them.
     */
    private final ArrayMap<String, ArrayMap<Integer, ArrayList<Integer>>> dictionary;
    /**
     * A talk's number is its position here; within this class entries are only appended or all
     * cleared, so numbers already stored in dictionary keep pointing at the same talk.
     */
    private final ArrayList<String> names;
    private final Lazy bookmarks;
    private final Lazy history;
    /**
     * Queries of talks already merged into dictionary; indexNames skips these so their positions
     * are not appended twice.
     */
    private final ArraySet<String> searchedWords;
    private PrefsStore database;

    public VocaStore() {
        super();
        this.searchedWords = new ArraySet<String>();
        this.names = new ArrayList<String>();
        this.dictionary = new ArrayMap<String, ArrayMap<Integer, ArrayList<Integer>>>();
        this.bookmarks = LazyKt.lazy(BookmarksFactory.instance);
        this.history = LazyKt.lazy(HistoryFactory.instance);
        // Order matters: names and searched words must be loaded before indexNames, which appends
        // new talk numbers after the stored ones and skips talks already indexed. getDbName and
        // getSearchNames run from here, before a subclass's own field initialisers have run.
        this.loadNames();
        this.loadSearched();
        this.loadDictionary();
        this.indexNames();
    }

    /**
     * The store is opened on first use, so getDbName is first called during the constructor's
     * first load.
     */
    private final PrefsStore getDatabase() {
        if (this.database == null) {
            this.database = new PrefsStore(this.getDbName());
        }
        final PrefsStore database = this.database;
        Intrinsics.checkNotNull(database);
        return database;
    }

    private final JSONArray namesToJson() {
        final JSONArray array = new JSONArray();
        final Iterator<String> iterator = this.names.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "names.iterator()");
        while (iterator.hasNext()) {
            array.put(iterator.next());
        }
        return array;
    }

    private final JSONObject dictToJson() {
        try {
            final JSONObject jsonObject = new JSONObject();
            for (final String next : this.dictionary.keySet()) {
                final ArrayMap<Integer, ArrayList<Integer>> arrayMap = this.dictionary.get(next);
                Intrinsics.checkNotNull(arrayMap);
                final ArrayMap<Integer, ArrayList<Integer>> arrayMap2 = arrayMap;
                final JSONObject jsonObject2 = new JSONObject();
                for (final Integer next2 : arrayMap2.keySet()) {
                    final ArrayList<Integer> list = arrayMap2.get(next2);
                    Intrinsics.checkNotNull(list);
                    final ArrayList<Integer> list2 = list;
                    final JSONArray jsonArray = new JSONArray();
                    for (int size = list2.size(), i = 0; i < size; ++i) {
                        final Integer value = list2.get(i);
                        Intrinsics.checkNotNullExpressionValue(value, "indices0.get(x)");
                        jsonArray.put((value).intValue());
                    }
                    // Talk numbers become string keys because JSON object keys are strings;
                    // loadDictionary parses them back.
                    jsonObject2.put(String.valueOf(next2), jsonArray);
                }
                jsonObject.put(next, jsonObject2);
            }
            return jsonObject;
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException; it is passed on unchanged instead of being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    private final JSONArray searchedToJson() {
        final JSONArray array = new JSONArray();
        final Iterator<String> iterator = this.searchedWords.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "searched.iterator()");
        while (iterator.hasNext()) {
            array.put(iterator.next());
        }
        return array;
    }

    private final void loadDictionary() {
        JSONObject object;
        // A missing "dict" entry loads as an empty index.
        if ((object = this.getDatabase().getObject("dict")) == null) {
            object = new JSONObject();
        }
        final Iterator<String> iterator = object.keys();
        Intrinsics.checkNotNullExpressionValue(iterator, "words0.keys()");
        while (iterator.hasNext()) {
            final String next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "word");
            final JSONObject optObject = JsonUtils.optObject(object, next);
            final ArrayMap<Integer, ArrayList<Integer>> arrayMap = new ArrayMap<Integer, ArrayList<Integer>>();
            final Iterator<String> iterator2 = optObject.keys();
            Intrinsics.checkNotNullExpressionValue(iterator2, "names0.keys()");
            while (iterator2.hasNext()) {
                final String next2 = iterator2.next();
                Intrinsics.checkNotNullExpressionValue(next2, "name");
                final JSONArray optArray = JsonUtils.optArray(optObject, next2);
                final ArrayList<Integer> list = new ArrayList<Integer>();
                for (int length = optArray.length(), i = 0; i < length; ++i) {
                    // optInt falls back to 0 for an entry that is not a number.
                    list.add(optArray.optInt(i, 0));
                }
                // Keys must be decimal integers as dictToJson writes them; Integer.parseInt throws
                // otherwise.
                arrayMap.put(Integer.parseInt(next2), list);
            }
            this.dictionary.put(next, arrayMap);
        }
    }

    private final void loadNames() {
        JSONArray array;
        if ((array = this.getDatabase().getArray("names")) == null) {
            array = new JSONArray();
        }
        for (int length = array.length(), i = 0; i < length; ++i) {
            this.names.add(array.optString(i, ""));
        }
    }

    private final void loadSearched() {
        JSONArray array;
        if ((array = this.getDatabase().getArray("searched")) == null) {
            array = new JSONArray();
        }
        for (int length = array.length(), i = 0; i < length; ++i) {
            this.searchedWords.add(array.optString(i, ""));
        }
    }

    private final void saveAll() {
        // All three keys are written before a single save(), so the stored names, searched set and
        // index are persisted together.
        this.getDatabase().putArray("names", this.namesToJson());
        this.getDatabase().putArray("searched", this.searchedToJson());
        this.getDatabase().putObject("dict", this.dictToJson());
        this.getDatabase().save();
    }

    public abstract String getDbName();

    public final StringListStore bookmarks() {
        return getBookmarks();
    }

    public final StringListStore getBookmarks() {
        return (StringListStore) this.bookmarks.getValue();
    }

    /**
     * Returns the live map rather than a copy, as getIndex and getWordIndex do; changes made
     * through any of them are written by the next saveAll.
     */
    public final ArrayMap getDictionary() {
        return this.dictionary;
    }

    public final ArrayMap getIndex() {
        return this.dictionary;
    }

    /** The word index: word -> (talk name -> positions). */
    public final ArrayMap getWordIndex() {
        return this.dictionary;
    }

    public final StringListStore getHistory() {
        return (StringListStore) this.history.getValue();
    }

    /**
     * Live list: reordering or removing entries would shift the talk numbers stored in dictionary.
     */
    public final ArrayList getNames() {
        return this.names;
    }

    public abstract ArrayList getSearchNames();

    /**
     * Empties all three collections and saves at once, leaving bookmarks and history untouched.
     */
    public final void clear() {
        this.names.clear();
        this.searchedWords.clear();
        this.dictionary.clear();
        this.saveAll();
    }

    /**
     * Checks the stored index against the current search names. It returns false when an indexed
     * talk is no longer a search name or no longer found in the app dictionary, or when any talk
     * number is past the end of names. An empty store is valid.
     */
    public final boolean isValid() {
        final ArrayList<String> searchNames = this.getSearchNames();
        final Iterator<String> iterator = this.searchedWords.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "searched.iterator()");
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (!searchNames.contains(next)) {
                return false;
            }
            final ItemStore dictionary = AppContext.instance.getDictionary();
            Intrinsics.checkNotNullExpressionValue(next, "k");
            if (dictionary.getItem(next) == null) {
                return false;
            }
        }
        final Iterator<String> iterator2 = this.dictionary.keySet().iterator();
        while (iterator2.hasNext()) {
            final ArrayMap<Integer, ArrayList<Integer>> arrayMap = this.dictionary.get(iterator2.next());
            if (arrayMap == null) {
                return false;
            }
            final Iterator<Integer> iterator3 = arrayMap.keySet().iterator();
            while (iterator3.hasNext()) {
                final Integer nameIndex = iterator3.next();
                Intrinsics.checkNotNullExpressionValue(nameIndex, "name_index");
                // With names ["a", "b"], for example, a talk number of 2 fails here.
                if (nameIndex >= this.names.size()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Merges the phrase index of each search-name talk not yet indexed into dictionary, then saves
     * only if anything was added. Example: with names ["a"], a talk "b" whose phrase index is
     * {"hello": [3, 9]} leaves names as ["a", "b"] and dictionary["hello"][1] with 3 and 9 after
     * any positions it already held.
     */
    public final void indexNames() {
        boolean b = false;
        for (final String next : (ArrayList<String>) this.getSearchNames()) {
            final ItemStore dictionary = AppContext.instance.getDictionary();
            Intrinsics.checkNotNullExpressionValue(next, "name");
            final BaseItem item = dictionary.getItem(next);
            if (item == null) {
                continue;
            }
            if (this.searchedWords.contains(item.getQuery())) {
                continue;
            }
            final WordIndex phraseLookup = item.getPhraseLookup();
            // A talk with an empty phrase index gets no number and is not marked as searched, so
            // it is looked at again on the next call.
            if (!phraseLookup.getIndex().isEmpty()) {
                final Iterator<String> iterator2 = phraseLookup.getIndex().keySet().iterator();
                while (iterator2.hasNext()) {
                    final String next2 = iterator2.next();
                    final ArrayList<Integer> list = (ArrayList<Integer>) phraseLookup.getIndex().get(next2);
                    Intrinsics.checkNotNull(list);
                    final ArrayList<Integer> list2 = list;
                    ArrayMap nameMap;
                    if ((nameMap = this.dictionary.get(next2)) == null) {
                        nameMap = new ArrayMap();
                        this.dictionary.put(next2, nameMap);
                    }
                    int index;
                    // A new talk gets the next number, names.size(), before it is appended, so the
                    // number equals its list position.
                    if ((index = this.names.indexOf(item.getQuery())) == -1) {
                        index = this.names.size();
                        this.names.add(item.getQuery());
                    }
                    ArrayList indices;
                    if ((indices = (ArrayList) nameMap.get(index)) == null) {
                        indices = new ArrayList();
                        nameMap.put(index, indices);
                    }
                    final Iterator<Integer> iterator4 = list2.iterator();
                    Intrinsics.checkNotNullExpressionValue(iterator4, "v.iterator()");
                    while (iterator4.hasNext()) {
                        indices.add(iterator4.next());
                    }
                }
                this.searchedWords.add(item.getQuery());
                b = true;
            }
        }
        if (b) {
            this.saveAll();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
