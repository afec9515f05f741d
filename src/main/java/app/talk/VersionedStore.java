/*
 * Upgrades a flag store's saved entries to the current item layout when the store is opened. The
 * constructor runs migrate right after the parent store is set up. migrate reads the stored "ver"
 * number, applies each upgrade step above it in order, and writes the result back to the store.
 * Each step moves flagged entries from one level's English item list to the next by matching item
 * text. save records version 3, the last step's target, so later opens skip every step.
 */
package app.talk;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Set;

import app.dictation.FlagStore;

import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class VersionedStore extends FlagStore {
    public VersionedStore(String name, PrefsStore lastInfo) {
        super(name, lastInfo);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lastInfo, "lastInfo");
        migrate();
    }

    private final void migrate() {
        Number stored = getLastInfo().getNumber("ver");
        // A missing or non-Integer value counts as version 0, so every step runs. Steps cascade: a
        // stored version of 1 runs the v1 and v2 upgrades.
        Integer storedVersion = stored instanceof Integer ? (Integer) stored : null;
        int ver = storedVersion != null ? storedVersion : 0;
        ArrayMap map = loadEntries();
        if (ver < 1) {
            map = upgradeFromV0(map);
        }
        if (ver < 2) {
            map = upgradeFromV1(map);
        }
        if (ver < 3) {
            map = upgradeFromV2(map);
        }
        // Entries are written back even when no step ran.
        setEntries(map);
    }

    private final ArrayMap upgradeFromV0(ArrayMap arrayMap) {
        return remapEntries(arrayMap, 1, 2);
    }

    private final ArrayMap upgradeFromV1(ArrayMap arrayMap) {
        return remapEntries(arrayMap, 2, 3);
    }

    private final ArrayMap upgradeFromV2(ArrayMap arrayMap) {
        return remapEntries(arrayMap, 3, 4);
    }

    // Moves flagged entries to the index of the item with the same text in the newer list.
    private final ArrayMap remapEntries(ArrayMap entries, int oldVer, int newVer) {
        try {
            SubtitleLoader loader = new SubtitleLoader(getName());
            ArrayList oldItems = loader.loadTranslationsForLevel("en", oldVer);
            ArrayList newItems = loader.loadTranslationsForLevel("en", newVer);
            // Lists of equal size are treated as unchanged, and the entries come back as they are,
            // unflagged ones included.
            if (oldItems == null || newItems == null || oldItems.size() == newItems.size()) {
                return entries;
            }
            ArrayMap remapped = new ArrayMap();
            // The search resumes after the last match, so new indexes only increase and duplicate
            // texts pair up in order. Keys iterate in ascending order because ArrayMap sorts by
            // hash, which for an Integer is its value. Example: old texts a, b, c and new texts a,
            // x, b, c, with keys 0 and 2 flagged, map to 0 and 3.
            int nextStart = 0;
            for (Integer key : (Set<Integer>) entries.keySet()) {
                FlagStore.FlagEntry entry = (FlagStore.FlagEntry) entries.get(key);
                if (entry != null) {
                    // Unflagged entries and keys past the old list are dropped, as is a flagged
                    // entry whose text isn't found after nextStart.
                    if (!entry.isFlagged()) {
                        continue;
                    } else {
                        Intrinsics.checkNotNullExpressionValue(key, "k");
                        if (key.intValue() >= oldItems.size()) {
                            continue;
                        } else {
                            String sourceText = ((JSONObject) oldItems.get(key)).getString("content1");
                            int size = newItems.size();
                            for (int i = nextStart; i < size; i++) {
                                if (Intrinsics.areEqual(sourceText, ((JSONObject) newItems.get(i)).getString("content1"))) {
                                    remapped.put(i, entry);
                                    nextStart = i + 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return remapped;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void save() {
        super.save();
        // Stamped after the parent save, then committed so the version reaches the prefs file.
        getLastInfo().putInt("ver", 3);
        getLastInfo().commit();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
