/*
 * A list of strings saved under the key "arr" of a PrefsStore file at path. Entries are normalized
 * with WordUtils.normalize only while loading; add, contains and remove compare the given string
 * exactly. A string added without normalization may therefore read back differently after a
 * reload. Changes stay in memory until save.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;

import app.talk2.WordUtils;

public final class StringListStore {
    private PrefsStore store;
    private final String path;
    private final ArrayList<String> items;

    public StringListStore(String path) {
        this.path = path;
        items = new ArrayList<>();
        JSONArray array = getStore().getArray("arr");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // A non-string entry becomes its text form, for example a number 5 becomes "5".
                String s = array.optString(i, "");
                items.add(WordUtils.normalize(s));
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

    public final void add(String s) {
        items.add(s);
    }

    public final boolean contains(String s) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).equals(s)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isBookmarked(String s) {
        // Same exact-match test as contains.
        return contains(s);
    }

    public final ArrayList<String> getItems() {
        return items;
    }

    public final void remove(String s) {
        // Iterates backwards so removal skips no index, and every equal entry is removed.
        for (int i = items.size() - 1; -1 < i; i--) {
            if (items.get(i).equals(s)) {
                items.remove(i);
            }
        }
    }

    public final void save() {
        // The whole list replaces the stored array.
        getStore().putArray("arr", new JSONArray(items));
        getStore().save();
    }
}
