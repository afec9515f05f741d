/*
 * Tracks per-index progress, made of a done flag, a current value and a tried count, as JSON
 * objects, and persists them all under "dict" in the given PrefsStore. As in FlagStore, the
 * entries map starts empty and loadEntries only returns a map, so setEntries(loadEntries()) must
 * run before saved progress is visible. Each ProgressEntry setter marks its entry dirty.
 * saveIfDirty on an entry calls the store's save, which clears every entry's dirty flag and writes
 * the whole map in one go.
 */
package app.dictation;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Set;

import app.ui.JsonUtils;
import app.ui.StringUtilsKt;
import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProgressStore {
    private final String name;
    private final PrefsStore lastInfo;
    private ArrayMap entries;

    public ProgressStore(String name, PrefsStore lastInfo) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lastInfo, "lastInfo");
        this.name = name;
        this.lastInfo = lastInfo;
        this.entries = new ArrayMap();
    }

    /**
     * A new entry starts at done false, current 0 and tried 0 and is stored at once. It is not
     * marked dirty, so saveIfDirty on it does nothing until a setter runs.
     */
    public final ProgressEntry getEntry(int x) {
        try {
            ProgressEntry entry = (ProgressEntry)this.entries.get(x);
            if (entry == null) {
                JSONObject json = new JSONObject();
                json.put("done", false);
                json.put("current", 0);
                json.put("tried", 0);
                ProgressEntry created = new ProgressEntry(this, json);
                this.entries.put(x, created);
                entry = created;
            }

            return entry;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public void save() {
        // Dirty flags are cleared for every entry before writing, because one write covers all
        // entries.
        Set keys = this.entries.keySet();
        Iterator iterator = keys.iterator();

        while(iterator.hasNext()) {
            int x = (Integer)iterator.next();
            ProgressEntry entry = (ProgressEntry)this.entries.get(x);
            if (entry != null) {
                entry.setDirty(false);
            }
        }

        this.lastInfo.putObject("dict", this.buildJson());
    }

    /**
     * For example, index 4 with two tries is written as "4": {"done": false, "current": 0,
     * "tried": 2}.
     */
    private JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            Set<Integer> keys = this.entries.keySet();

            for(Integer index : keys) {
                Object value = this.entries.get(index);
                Intrinsics.checkNotNull(value);
                ProgressEntry entry = (ProgressEntry)value;
                json.put(String.valueOf(index), entry.getJson());
            }

            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected final ArrayMap loadEntries() {
        // A missing "dict" yields an empty map.
        JSONObject indices = this.lastInfo.getObject("dict");
        if (indices == null) {
            indices = new JSONObject();
        }

        ArrayMap entries = new ArrayMap();
        Iterator keys = indices.keys();
        Intrinsics.checkNotNullExpressionValue(keys, "indices.keys()");

        while(keys.hasNext()) {
            String index = (String)keys.next();
            Intrinsics.checkNotNullExpressionValue(index, "index");
            JSONObject json = JsonUtils.getChild(indices, index);
            // parseLeadingInt turns the string key back into the index, and the stored child
            // object is wrapped as it is.
            entries.put(StringUtilsKt.parseLeadingInt(index), new ProgressEntry(this, json));
        }

        return entries;
    }

    public final String getName() {
        return this.name;
    }

    protected final PrefsStore getLastInfo() {
        return this.lastInfo;
    }

    public final ArrayMap getEntries() {
        return this.entries;
    }

    public final void setEntries(ArrayMap entries) {
        Intrinsics.checkNotNullParameter(entries, "<set-?>");
        this.entries = entries;
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class ProgressEntry {
        private final ProgressStore owner;
        private final JSONObject json;
        /**
         * Set by every mutator and cleared by the store's save or by saveIfDirty.
         */
        private boolean dirty;

        /**
         * If bit 1 of mask is set, delta is replaced with 1: (entry, 5, 1, null) adds 1, while
         * (entry, 5, 0, null) adds 5.
         */
        public static void addTriedDefault(ProgressEntry entry, int delta, int mask, Object marker) {
            if ((mask & 1) != 0) {
                delta = 1;
            }

            entry.addTried(delta);
        }

        public ProgressEntry(ProgressStore p, JSONObject j) {
            Intrinsics.checkNotNullParameter(p, "p");
            Intrinsics.checkNotNullParameter(j, "j");
            this.owner = p;
            this.json = j;
        }

        public final JSONObject getJson() {
            return this.json;
        }

        public final int getCurrent() {
            return this.json.optInt("current", 0);
        }

        public final boolean isDone() {
            return this.json.optBoolean("done", false);
        }

        public final int getTried() {
            return this.json.optInt("tried", 0);
        }

        public final void setCurrent(int current) {
            try {
                this.json.put("current", current);
                this.dirty = true;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public final void setDone(boolean done) {
            try {
                this.json.put("done", done);
                this.dirty = true;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public final void addTried(int delta) {
            try {
                // Reads through optInt, so a missing "tried" counts as 0; a tried count of 2 plus
                // a delta of 3 stores 5.
                int tried = this.getTried();
                this.json.put("tried", tried + delta);
                this.dirty = true;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Restores the three defaults that getEntry uses and marks the entry dirty, so the next
         * saveIfDirty writes it.
         */
        public final void reset() {
            try {
                this.json.put("current", 0);
                this.json.put("done", false);
                this.json.put("tried", 0);
                this.dirty = true;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public final void saveIfDirty() {
            if (this.dirty) {
                this.owner.save();
                this.dirty = false;
            }

        }

        /**
         * The store's save uses this to clear the flag without writing anything.
         */
        public final void setDirty(boolean dirty) {
            this.dirty = dirty;
        }
    }
}
