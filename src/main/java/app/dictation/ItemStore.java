/*
 * Keeps a map of MovieItem records by name plus a user-ordered list of names, both stored in one
 * PrefsStore under the keys "arr" and "dict". The constructor loads the order and then the items
 * at once. Both reads go through getStore, which calls the abstract getStorePath before any
 * subclass field initializer has run. promote, remove and swap clear the cached filtered list and
 * call save, which rewrites both keys and commits. The filtered list is the order limited to names
 * whose main file exists, and it is rebuilt on demand. Removing a name also deletes its main,
 * entry, per-language and dict files.
 */
package app.dictation;

import androidx.collection.ArrayMap;

import app.talk.AppContext;
import app.talk.AppFiles;
import app.talk.MovieItem;

import app.ui.DbHelper;
import app.ui.PrefsStore;
import app.ui.StringUtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemStore {
    /**
     * Subset of order holding only names whose main file exists; null means stale, and getFiltered
     * rebuilds it on its next call.
     */
    private ArrayList filtered;
    /**
     * Names in display order, index 0 being the most recently promoted; loadOrder and promote keep
     * each name at most once.
     */
    private final ArrayList order = new ArrayList();
    /**
     * Name to MovieItem map; a name can be here without being in order, because putItem and
     * getOrCreate leave the order alone.
     */
    private final ArrayMap items = new ArrayMap();
    /**
     * Holds the DbProvider lambda, so the DbHelper is built on the first getDb call with the
     * subclass's getBaseDir.
     */
    private final Lazy lazyDb;
    private PrefsStore store;

    public ItemStore() {
        // Database helper is created on first use
        final class DbProvider extends Lambda implements Function0 {
            DbProvider() {
                super(0);
            }

            @Override
            public final DbHelper invoke() {
                DbHelper obj = new DbHelper(ItemStore.this.getBaseDir());
                return obj;
            }
        }
        // loadOrder runs before loadItems, and both reach getStorePath through getStore while the
        // subclass is still being constructed.
        lazyDb = LazyKt.lazy(new DbProvider());
        loadOrder();
        loadItems();
    }

    public abstract String getBaseDir();

    public abstract String getStorePath();

    private void loadOrder() {
        try {
            // A missing "arr" key yields an empty order instead of an error.
            JSONArray array = getStore().getArray("arr");
            if (array == null) {
                array = new JSONArray();
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                String nameAsString = array.getString(i);
                // Duplicates in the stored array keep only their first position, e.g. [a, b, a]
                // loads as [a, b].
                if (!this.order.contains(nameAsString)) {
                    ArrayList arrayList = this.order;
                    arrayList.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            // Any JSONException is rethrown unchecked, so construction of the store fails.
            throw sneakyThrow(e);
        }
    }

    private void loadItems() {
        try {
            JSONObject d = getStore().getObject("dict");
            if (d == null) {
                d = new JSONObject();
            }
            Iterator<String> it = d.keys();
            Intrinsics.checkNotNullExpressionValue(it, "d.keys()");
            while (it.hasNext()) {
                String key = it.next();
                Object itemObj = d.get(key);
                // Values that are not JSON objects are skipped without notice.
                if (itemObj instanceof JSONObject) {
                    MovieItem item = new MovieItem((JSONObject) itemObj);
                    this.items.put(key, item);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private JSONArray orderToJson() {
        JSONArray array = new JSONArray();
        int count = this.order.size();
        for (int i = 0; i < count; i++) {
            array.put(this.order.get(i));
        }
        return array;
    }

    private JSONObject itemsToJson() {
        try {
            JSONObject d = new JSONObject();
            for (String s : (Set<String>) this.items.keySet()) {
                Object value = this.items.get(s);
                // Never null here, because putItem checks its item and loadItems only inserts
                // values that passed the instanceof test.
                Intrinsics.checkNotNull(value);
                MovieItem item = (MovieItem) value;
                JSONObject itemObj = new JSONObject();
                item.toJson(itemObj);
                d.put(s, itemObj);
            }
            return d;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds or replaces under item.getName(); it does not touch the order, the filtered cache or
     * the saved store.
     */
    public final void putItem(MovieItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.items.put(item.getName(), item);
    }

    /**
     * Moves the name to the front, or inserts it there if absent, e.g. [a, b, c] promoting c gives
     * [c, a, b], then saves. The name need not have an item.
     */
    public void promote(String mName) {
        Intrinsics.checkNotNullParameter(mName, "name");
        this.filtered = null;
        int oldIndex = this.order.indexOf(mName);
        if (oldIndex != -1) {
            this.order.remove(oldIndex);
        }
        this.order.add(0, mName);
        AppContext.instance.getCache().flush();
        save();
    }

    /**
     * Files are deleted first because the delete helpers receive the item, which is null when the
     * name has no item. An unknown name passes through: indexOf gives -1, the map removal does
     * nothing, and save still runs.
     */
    public final void remove(String mName) {
        Intrinsics.checkNotNullParameter(mName, "name");
        this.filtered = null;
        AppContext.instance.getCache().clear();
        MovieItem item = (MovieItem) this.items.get(mName);
        deleteFile(mName);
        deleteEntryFiles(mName, item);
        deleteLangFiles(mName, item);
        int pos = this.order.indexOf(mName);
        if (pos != -1) {
            ArrayList arrayList = this.order;
            arrayList.remove(pos);
        }
        this.items.remove(mName);
        if (item != null) {
            item.dispose();
        }
        save();
    }

    public final void deleteFile(String mName) {
        Intrinsics.checkNotNullParameter(mName, "name");
        String pathToDelete = AppFiles.getMainPath$default(mName, null, 1, null);
        if (StringUtilsKt.fileExists(pathToDelete)) {
            StringUtilsKt.deleteFile(pathToDelete);
        }
    }

    /**
     * Loops over every language key in the app's language map, deleting text and aux files that
     * exist, then deletes the dict file that WordIndex writes to.
     */
    public void deleteLangFiles(String mName, MovieItem item) {
        Intrinsics.checkNotNullParameter(mName, "name");
        for (String lang : (Set<String>) AppContext.instance.getLanguages().getMap().keySet()) {
            Intrinsics.checkNotNullExpressionValue(lang, "lang");
            String pathToDelete = AppFiles.getLangTextPath(mName, lang);
            if (StringUtilsKt.fileExists(pathToDelete)) {
                StringUtilsKt.deleteFile(pathToDelete);
            }
            pathToDelete = AppFiles.getLangAuxPath(mName, lang);
            if (StringUtilsKt.fileExists(pathToDelete)) {
                StringUtilsKt.deleteFile(pathToDelete);
            }
        }
        String pathToDelete2 = AppFiles.getDictPath(mName);
        if (StringUtilsKt.fileExists(pathToDelete2)) {
            StringUtilsKt.deleteFile(pathToDelete2);
        }
        AppContext.instance.getCache().clear();
    }

    public final void deleteEntryFiles(String mName, MovieItem item) {
        Intrinsics.checkNotNullParameter(mName, "name");
        // These two deletions are made without first checking that the paths exist.
        StringUtilsKt.deleteFile(AppFiles.getEntryDir(mName));
        StringUtilsKt.deleteFile(AppFiles.getEntryPath(mName));
    }

    // Look-ups under the callers' names; null when the name is not stored.
    public final MovieItem byName(String mName) {
        return getItem(mName);
    }

    public final MovieItem findByKey(String key) {
        return getItem(key);
    }

    /** Every stored name, in the user's order. */
    public final ArrayList getNames() {
        return getOrder();
    }

    /**
     * Returns null when the name is not in the map.
     */
    public final MovieItem getItem(String mName) {
        Intrinsics.checkNotNullParameter(mName, "name");
        return (MovieItem) this.items.get(mName);
    }

    public final MovieItem getOrCreate(String mName) {
        try {
            Intrinsics.checkNotNullParameter(mName, "name");
            MovieItem item = getItem(mName);
            // A missing name gets a new item built from {"name": name}, registered with the item
            // store held by AppContext; the order is unchanged and nothing is saved.
            if (item == null) {
                JSONObject json = new JSONObject();
                json.put("name", mName);
                MovieItem item2 = new MovieItem(json);
                AppContext.instance.getItemStore().putItem(item2);
                return item2;
            }
            return item;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final ArrayList getOrder() {
        // The live list, not a copy; a caller that changes it must call refresh and save itself.
        return this.order;
    }

    /** After an update wrote files: the filtered order is rebuilt on its next use. */
    public final void refresh() {
        this.filtered = null;
    }

    public final DbHelper getDb() {
        return (DbHelper) this.lazyDb.getValue();
    }

    /**
     * The PrefsStore is built once, on first use, from getStorePath.
     */
    protected final PrefsStore getStore() {
        if (this.store == null) {
            this.store = new PrefsStore(getStorePath());
        }
        PrefsStore prefsStore = this.store;
        Intrinsics.checkNotNull(prefsStore);
        return prefsStore;
    }

    public final ArrayList getFiltered() {
        // Example: order [a, b, c] where only a and c have main files gives [a, c]. The cached
        // list is returned until promote, remove, swap or refresh clears it, so later file changes
        // go unnoticed until then.
        if (this.filtered == null) {
            ArrayList filtered = new ArrayList();
            Iterator it = this.order.iterator();
            while (it.hasNext()) {
                Object s = it.next();
                String str = (String) s;
                Intrinsics.checkNotNullExpressionValue(str, "name");
                if (hasFile((String) s)) {
                    filtered.add(s);
                }
            }
            this.filtered = filtered;
        }
        ArrayList fl = this.filtered;
        Intrinsics.checkNotNull(fl);
        return fl;
    }

    public final boolean hasFile(String mName) {
        Intrinsics.checkNotNullParameter(mName, "name");
        return StringUtilsKt.fileExists(AppFiles.getMainPath$default(mName, null, 1, null));
    }

    public void save() {
        // Both keys are written before one commit, so the order and the items are persisted
        // together.
        getStore().putArray("arr", orderToJson());
        getStore().putObject("dict", itemsToJson());
        getStore().commit();
    }

    public final void swap(boolean filter, int i1, int i2) {
        // With filter true, i1 and i2 are filtered positions mapped to order positions, e.g.
        // filtered [a, c] over [a, b, c]: swapping 0 and 1 swaps order positions 0 and 2, giving
        // [c, b, a].
        if (filter) {
            i1 = this.order.indexOf(getFiltered().get(i1));
            i2 = this.order.indexOf(getFiltered().get(i2));
        }
        Collections.swap(this.order, i1, i2);
        save();
        this.filtered = null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original checked exception
        // propagates unchanged; callers write throw sneakyThrow(e) only to satisfy the compiler.
        throw (T) thrown;
    }
}
