/*
 * Maps each lowercase word of a named item's text segments to the segment-list positions where it
 * appears, stored as JSON under "dict" in the PrefsStore at that name's dict path. The constructor
 * loads the stored map. When that map is empty, it builds one from the item held by AppContext's
 * item store and saves it at once. getItems and getIndex return the live map, and save rewrites
 * all of it. ItemStore.deleteLangFiles deletes the same dict file, so a later WordIndex for that
 * name starts from an empty stored map.
 */
package app.dictation;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import app.talk.AppContext;
import app.talk.AppFiles;

import app.ui.JsonUtils;
import app.ui.PrefsStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WordIndex {
    private ArrayMap index;
    private final String dictName;
    private PrefsStore store;

    public WordIndex(String dictName) {
        Intrinsics.checkNotNullParameter(dictName, "name");
        this.index = new ArrayMap();
        this.dictName = dictName;
        loadIndex();
        // Nothing stored yet: build the index from the item's text segments
        if (this.index.isEmpty()) {
            // If the item is missing or its segment list has no items, the index stays empty and
            // nothing is saved, so each construction tries the rebuild again.
            BaseItem item = AppContext.instance.getItemStore().getItem(dictName);
            if (item != null) {
                Collection items = item.getSegmentList().getItems();
                if (items != null) {
                    ArrayMap wordMap = new ArrayMap();
                    // p2 is the segment-list position recorded per word, e.g. list 0 holding "Go
                    // go" and list 2 holding "go" give go -> [0, 2], since the set keeps each
                    // position once.
                    for (int p2 = 0; p2 < items.size(); p2++) {
                        TextSegments textSegments = item.getSegmentList().get(p2);
                        if (textSegments != null) {
                            for (TextSegments.Segment segment : (ArrayList<TextSegments.Segment>) textSegments.getSegments()) {
                                String word = segment.getText().toLowerCase();
                                Intrinsics.checkNotNullExpressionValue(word, "this as java.lang.String).toLowerCase()");
                                // Words containing any digit are left out of the index.
                                if (!TextUtilsKt.containsDigit(word)) {
                                    ArraySet<Integer> indices = (ArraySet) wordMap.get(word);
                                    if (indices == null) {
                                        indices = new ArraySet<>();
                                        wordMap.put(word, indices);
                                    }
                                    indices.add(p2);
                                }
                            }
                        }
                    }
                    for (String word : (Set<String>) wordMap.keySet()) {
                        Object value = wordMap.get(word);
                        Intrinsics.checkNotNull(value);
                        ArraySet<Integer> indices = (ArraySet) value;
                        ArrayList indices0 = new ArrayList();
                        // The set is copied into an ArrayList, the value type that loadIndex
                        // produces and toJson expects.
                        CollectionsKt.toCollection(indices, indices0);
                        this.index.put(word, indices0);
                    }
                    save();
                }
            }
        }
    }

    private void loadIndex() {
        // A missing "dict" key gives an empty index, which triggers the rebuild in the
        // constructor.
        JSONObject d = getStore().getObject("dict");
        if (d == null) {
            d = new JSONObject();
        }
        Iterator<String> it = d.keys();
        Intrinsics.checkNotNullExpressionValue(it, "words0.keys()");
        while (it.hasNext()) {
            String word = it.next();
            Intrinsics.checkNotNullExpressionValue(word, "word");
            JSONArray ni = JsonUtils.getArray(d, word);
            ArrayList indices0 = new ArrayList();
            int count = ni.length();
            for (int j = 0; j < count; j++) {
                // optInt turns an entry that cannot be read as an int into 0 instead of failing.
                indices0.add(Integer.valueOf(ni.optInt(j, 0)));
            }
            this.index.put(word, indices0);
        }
    }

    private final JSONObject toJson() {
        try {
            JSONObject d = new JSONObject();
            for (String word : (Set<String>) this.index.keySet()) {
                Object value = this.index.get(word);
                Intrinsics.checkNotNull(value);
                ArrayList inds0 = (ArrayList) value;
                JSONArray ni = new JSONArray();
                int size = inds0.size();
                for (int i = 0; i < size; i++) {
                    Object obj = inds0.get(i);
                    Intrinsics.checkNotNullExpressionValue(obj, "indices0.get(x)");
                    // The Number cast holds for lists built by loadIndex and by the constructor,
                    // which both store Integers.
                    ni.put(((Number) obj).intValue());
                }
                d.put(word, ni);
            }
            return d;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** The indexed words (word -> positions). */
    public final ArrayMap getItems() {
        // The live map; changes made through it persist only after save.
        return getIndex();
    }

    public final ArrayMap getIndex() {
        return this.index;
    }

    private final PrefsStore getStore() {
        if (this.store == null) {
            // Created once, on first use, at the dict path of dictName.
            this.store = new PrefsStore(AppFiles.getDictPath(this.dictName));
        }
        PrefsStore prefsStore = this.store;
        Intrinsics.checkNotNull(prefsStore);
        return prefsStore;
    }

    public final void save() {
        getStore().putObject("dict", toJson());
        getStore().commit();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the checked JSONException leaves toJson as it was
        // thrown.
        throw (T) thrown;
    }
}
