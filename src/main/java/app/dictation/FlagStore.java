/*
 * Keeps a boolean flag for each integer index, each stored as a small JSON object, and persists
 * the whole set under the "dict" key of the given PrefsStore. The constructor starts with an empty
 * map, and loadEntries only builds a map from what was saved. A caller therefore has to pass that
 * map to setEntries before saved flags are visible. getEntry creates missing entries on demand,
 * FlagEntry setters change their JSON in place, and save, called from the store or from any entry,
 * writes every entry at once; mergeFrom combines another store's flags with this one's using OR.
 */
package app.dictation;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.ui.JsonUtils;
import app.ui.StringUtilsKt;
import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FlagStore {
    private final String name;
    private final PrefsStore lastInfo;
    /**
     * Maps an index to its FlagEntry; the JSON inside each entry is the same object that save
     * serializes, so in-place changes are what gets written.
     */
    private ArrayMap entries;

    public FlagStore(String name, PrefsStore lastInfo) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lastInfo, "lastInfo");
        this.name = name;
        this.lastInfo = lastInfo;
        this.entries = new ArrayMap();
    }

    /**
     * Looking up an unknown index stores a new unflagged entry, so even a read adds a key that the
     * next save persists.
     */
    public final FlagEntry getEntry(int i) {
        try {
            FlagEntry entry = (FlagEntry)this.entries.get(i);
            if (entry == null) {
                JSONObject json = new JSONObject();
                json.put("flag", false);
                FlagEntry created = new FlagEntry(this, json);
                this.entries.put(i, created);
                entry = created;
            }

            return entry;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public void save() {
        // Serializes all entries and replaces whatever "dict" held before.
        this.lastInfo.putObject("dict", this.buildJson());
    }

    public final FlagEntry get(int i) {
        return getEntry(i);
    }

    public final FlagEntry sceneAt(int i) {
        return getEntry(i);
    }

    /**
     * Keys become decimal strings; for example, a flagged index 7 is written as "7": {"flag":
     * true}.
     */
    private JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            Set<Integer> keys = this.entries.keySet();

            for(Integer index : keys) {
                Object value = this.entries.get(index);
                Intrinsics.checkNotNull(value);
                FlagEntry entry = (FlagEntry)value;
                json.put(String.valueOf(index), entry.getJson());
            }

            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected final ArrayMap loadEntries() {
        // A missing "dict" yields an empty map rather than null.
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
            // parseLeadingInt turns the string key back into an int, and the entry wraps the
            // stored child object directly.
            entries.put(StringUtilsKt.parseLeadingInt(index), new FlagEntry(this, json));
        }

        return entries;
    }

    /**
     * Example: merging b {1: true, 2: true, 3: false} into this {1: false} gives {1: true, 2:
     * true}. Index 3 is skipped because it is unflagged, and nothing is saved here.
     */
    public final void mergeFrom(FlagStore b) {
        try {
            Intrinsics.checkNotNullParameter(b, "b");
            Iterator iterator = b.entries.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry other = (Map.Entry)iterator.next();
                FlagEntry value = (FlagEntry)other.getValue();
                FlagEntry existing = (FlagEntry)this.entries.get(other.getKey());
                if (existing != null) {
                    // a flag set on either side stays set
                    existing.setFlag(existing.isFlagged() || value.isFlagged());
                } else if (value.isFlagged()) {
                    // A new JSON object is built instead of sharing b's, so later changes in one
                    // store do not show up in the other.
                    JSONObject json = new JSONObject();
                    json.put("flag", true);
                    FlagEntry created = new FlagEntry(this, json);
                    this.entries.put(other.getKey(), created);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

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

    public static final class FlagEntry {
        private final FlagStore owner;
        private final JSONObject json;

        /**
         * A missing or non-boolean "flag" reads as false.
         */
        public final boolean isFlagged() {
            return this.json.optBoolean("flag", false);
        }

        public final void setFlag(boolean flag) {
            try {
                this.json.put("flag", flag);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * isMarked, isBookmarked and isAvailable all return this same flag, and setMarked writes
         * it.
         */
        public final boolean isMarked() {
            return isFlagged();
        }

        public final boolean isBookmarked() {
            return isFlagged();
        }

        /** A favourite (flagged) line. */
        public final boolean isAvailable() {
            return isFlagged();
        }

        public final void setMarked(boolean flag) {
            setFlag(flag);
        }

        public FlagEntry(FlagStore p, JSONObject j) {
            Intrinsics.checkNotNullParameter(p, "p");
            Intrinsics.checkNotNullParameter(j, "j");
            this.owner = p;
            this.json = j;
        }

        public final JSONObject getJson() {
            return this.json;
        }

        /**
         * Saves the owning store, which writes every entry, not just this one.
         */
        public final void save() {
            this.owner.save();
        }
    }
}
