/*
 * An ordered list of JSONObjects saved under the key "arr" of a PrefsStore file at path. The
 * constructor loads the list once; prepend, removeKey and swap change only memory until save
 * writes the whole list back. Items are matched by their "k" string field.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ObjectListStore {
    private PrefsStore store;
    private final String path;
    private final ArrayList<JSONObject> items;

    public ObjectListStore(String path) {
        this.path = path;
        items = new ArrayList<>();
        JSONArray array = getStore().getArray("arr");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Array entries that are not objects are skipped while loading.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    items.add(object);
                }
            }
        }
    }

    // Opens the backing store lazily on first use.
    private PrefsStore getStore() {
        if (this.store == null) {
            this.store = new PrefsStore(path);
        }
        return this.store;
    }

    public final void prepend(JSONObject j) {
        items.add(0, j);
    }

    public final boolean containsKey(String k) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Items with no "k" compare as "", so containsKey("") matches them.
            if (items.get(i).optString("k", "").equals(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live list; caller changes are kept on the next save.
     */
    public final ArrayList<JSONObject> getItems() {
        return items;
    }

    public final void removeKey(String k) {
        // Walking backwards lets removal skip no index, and every item with a matching key is
        // removed.
        for (int i = items.size() - 1; -1 < i; i--) {
            if (items.get(i).optString("k", "").equals(k)) {
                items.remove(i);
            }
        }
    }

    public final void save() {
        getStore().putArray("arr", new JSONArray(items));
        getStore().save();
    }

    public final void swap(int from, int to) {
        // Indices out of range throw IndexOutOfBoundsException.
        Collections.swap(items, from, to);
    }
}
