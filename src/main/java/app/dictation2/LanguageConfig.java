/*
 * Resolves per-language dictation settings, a length and a reset flag, from a dictionary stored
 * under "dict" in a PrefsStore plus a length supplied by a subclass. findLanguageMap tries the
 * loaded map, then lookupLength on the full code, then on the code before its dash, then a
 * default, and stores what it resolves under the requested code. The constructor loads the
 * dictionary, clear() reloads it and so drops the stored resolutions, and flush() commits the
 * store.
 */
package app.dictation2;

import kotlin.TuplesKt;

import kotlin.jvm.internal.Intrinsics;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;
import androidx.collection.SimpleArrayMap;

import app.talk.AppFiles;

import java.util.Iterator;
import java.util.Map;

import app.ui.JsonUtils;
import app.ui.StringUtilsKt;
import app.ui.PrefsStore;

import org.json.JSONObject;

public abstract class LanguageConfig {
    /**
     * Maps a language code to a map with "length" and "reset" keys; it holds both entries read
     * from the store and resolved fallbacks.
     */
    private ArrayMap languageMap = new ArrayMap();
    private PrefsStore store;

    public LanguageConfig() {
        loadDictionary();
    }

    private ArrayMap findLanguageMap(String langCode) {
        String stripped;
        Object obj = languageMap.get(langCode);

        ArrayMap arrayMap;
        if (obj instanceof ArrayMap) {
            arrayMap = (ArrayMap) obj;
        } else {
            arrayMap = null;
        }

        // For a code missing from the map, lookupLength is tried on it and then on beforeDash's
        // result; if both give null, the default entry is stored under the code, so later calls
        // skip the fallbacks.
        if (arrayMap == null) {
            arrayMap = lookupFallbackMap(langCode);
            if (arrayMap == null) {
                stripped = StringUtilsKt.beforeDash(langCode);
                // Skipped when beforeDash returns the code unchanged, which avoids repeating the
                // same lookup.
                if (!Intrinsics.areEqual(stripped, langCode)) {
                    arrayMap = lookupFallbackMap(stripped);
                }
            }

            // Unknown languages get a default length of 10 with reset enabled.
            if (arrayMap == null) {
                arrayMap = ArrayMapKt.arrayMapOf(TuplesKt.to("length", 10), TuplesKt.to("reset", true));
            }

            if (arrayMap != null) {
                // Only the requested code gets the entry; a result found through the shorter code
                // is not stored under that shorter key.
                languageMap.put(langCode, arrayMap);
            }
        }

        return arrayMap;
    }

    /**
     * A loaded entry for the code wins; otherwise an entry with reset true is built from
     * lookupLength, and null is returned when that gives null.
     */
    private ArrayMap lookupFallbackMap(String langCode) {
        Object obj = languageMap.get(langCode);

        ArrayMap arrayMap;
        if (obj instanceof ArrayMap) {
            arrayMap = (ArrayMap) obj;
        } else {
            arrayMap = null;
        }

        if (arrayMap == null) {
            Number length = lookupLength(langCode);
            if (length != null) {
                arrayMap = ArrayMapKt.arrayMapOf(TuplesKt.to("length", length), TuplesKt.to("reset", true));
            } else {
                arrayMap = null;
            }
        }

        return arrayMap;
    }

    private PrefsStore getStore() {
        if (store == null) {
            // Created on first use, which the constructor's loadDictionary call triggers.
            store = new PrefsStore(AppFiles.getFileDefault("KeyboardInput.1", null, 1, null));
        }

        PrefsStore prefsStore = store;
        return prefsStore;
    }

    private void loadDictionary() {
        Number number = getStore().getNumber("ver");
        Integer num = number instanceof Integer ? (Integer) number : null;

        languageMap = readDictionary();
    }

    private ArrayMap readDictionary() {
        try {
            // A missing "dict" object is treated as empty, which gives an empty map.
            JSONObject jsonObject = getStore().getJsonObject("dict");

            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            ArrayMap<String, Map<String, Object>> result = new ArrayMap<>();
            Iterator<String> keys = jsonObject.keys();

            Intrinsics.checkNotNullExpressionValue(keys, "v.keys()");

            while (keys.hasNext()) {
                String k = keys.next();
                Intrinsics.checkNotNullExpressionValue(k, "k");
                // Each top-level value is read as an object and its key/value pairs are copied
                // into a fresh ArrayMap.
                JSONObject t = JsonUtils.getJsonObject(jsonObject, k);
                Map<String, Object> map = new ArrayMap();
                Iterator<String> iterator = t.keys();
                Intrinsics.checkNotNullExpressionValue(iterator, "keys()");

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    if (key != null) {
                        Object obj = t.get(key);
                        if (obj instanceof Object) {
                            map.put(key, obj);
                        }
                    }
                }

                result.put(k, map);
            }

            return result;
        } catch (Throwable exception) {
            // Any failure, including a checked JSON exception, propagates out of the constructor
            // or clear() as it was thrown.
            throw rethrow(exception);
        }
    }

    /**
     * Returning null means there is no length for the code, which sends findLanguageMap on to its
     * next fallback; construction never calls it.
     */
    public abstract Number lookupLength(String langCode);

    public final int getLength(String langCode) {
        Intrinsics.checkNotNullParameter(langCode, "langCode");
        SimpleArrayMap keys = findLanguageMap(langCode);

        if (keys == null) {
            return 10;
        }

        Object length = keys.get("length");
        // Only an Integer counts; any other type, such as a non-Integer Number from lookupLength
        // or from the stored JSON, gives 0.
        Integer num = length instanceof Integer ? (Integer) length : null;
        int intValue = num != null ? num.intValue() : 0;

        return intValue;
    }

    /** Drops the settings resolved since loading; they are looked up again on next use. */
    public final void clear() {
        languageMap = readDictionary();
    }

    /** Writes the stored settings out. */
    public final void flush() {
        getStore().commit();
    }

    public final boolean shouldReset(String langCode) {
        Intrinsics.checkNotNullParameter(langCode, "langCode");
        SimpleArrayMap aMap = findLanguageMap(langCode);

        if (aMap == null) {
            return true;
        }

        Object obj = aMap.get("reset");
        // A missing or non-Boolean "reset" value gives false.
        Boolean bool = obj instanceof Boolean ? (Boolean) obj : null;
        boolean booleanValue = bool != null ? bool.booleanValue() : false;

        return booleanValue;
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw rethrow(e); it never
        // returns normally.
        throw (T) thrown;
    }
}
