/*
 * An abstract key/value store over one in-memory JSONObject, where subclasses only decide how that
 * object is loaded from and stored to a path. The constructor loads once; getters and putters then
 * act only on memory, and save, commit and apply write the whole object back through store. Typed
 * getters return null when a key is missing or holds another type, and never convert between
 * types. clear deletes the file at path and empties memory without calling store.
 */
package app.ui;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonStore {
    private String path;
    private JSONObject data;

    public JsonStore(String path) {
        this.path = path;
        // Runs the subclass load before the subclass constructor body, so load must not rely on
        // subclass fields, and it must return a non-null object because getRaw dereferences data.
        data = load(path);
    }

    private Object getRaw(String k) {
        try {
            // Checking has first makes a missing key return null instead of throwing; a stored
            // JSONObject.NULL passes this check but matches none of the typed getters, so they
            // return null too.
            if (data.has(k)) {
                return data.get(k);
            }
            return null;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    private void putRaw(String k, Object o) {
        try {
            // With org.json a null value removes the key, and a NaN or infinite number makes put
            // throw JSONException, which is rethrown unchecked.
            data.put(k, o);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public final Boolean getBoolean(String k) {
        Object o = getRaw(k);
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return null;
    }

    public final Number getFloat(String k) {
        Number number = getNumber(k);
        if (number != null) {
            // Narrowing goes through Number: a stored 2.9 reads as 2.9f here and as 2 from getInt.
            return number.floatValue();
        }
        return null;
    }

    public final Number getInt(String k) {
        Number number = getNumber(k);
        if (number != null) {
            // intValue truncates toward zero and wraps large longs; 4294967297L reads as 1.
            return number.intValue();
        }
        return null;
    }

    public final JSONArray getArray(String k) {
        Object o = getRaw(k);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        }
        return null;
    }

    public final JSONObject getObject(String k) {
        Object o = getRaw(k);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        return null;
    }

    public final Number getLong(String k) {
        Number number = getNumber(k);
        if (number != null) {
            return number.longValue();
        }
        return null;
    }

    public final Number getNumber(String k) {
        Object o = getRaw(k);
        if (o instanceof Number) {
            return (Number) o;
        }
        return null;
    }

    public final String getString(String k) {
        Object o = getRaw(k);
        if (o instanceof String) {
            return (String) o;
        }
        return null;
    }

    public final void clear() {
        if (StringUtilsKt.fileExists(path)) {
            // The delete result is ignored; the empty object in memory reaches storage only on the
            // next save.
            new File(path).delete();
        }
        data = new JSONObject();
    }

    public final void save() {
        // The whole object is written each time, never single keys.
        store(data, path);
    }

    public final void putNumber(String k, Number o) {
        putRaw(k, o);
    }

    public final void putString(String k, String o) {
        putRaw(k, o);
    }

    public final void putArray(String k, JSONArray o) {
        putRaw(k, o);
    }

    public final void putObject(String k, JSONObject o) {
        putRaw(k, o);
    }

    public final void putBoolean(String k, boolean v) {
        putRaw(k, v);
    }

    public final void commit() {
        // commit and apply both just call save, so neither differs from it.
        save();
    }

    public final void apply() {
        save();
    }

    public final JSONArray getJSONArray(String k) {
        return getArray(k);
    }

    public final JSONObject getJSONObject(String k) {
        return getObject(k);
    }

    public final JSONObject getJson(String k) {
        return getObject(k);
    }

    public final JSONObject getJsonObject(String k) {
        return getObject(k);
    }

    public final JSONObject optJSONObject(String k) {
        return getObject(k);
    }

    public final String optString(String k) {
        return getString(k);
    }

    public final void put(String k, Object o) {
        putRaw(k, o);
    }

    public final void putInt(String k, int v) {
        putRaw(k, v);
    }

    public final void putLong(String k, long v) {
        putRaw(k, v);
    }

    public final void putFloat(String k, float v) {
        // JSONObject keeps floats as doubles.
        putRaw(k, (double) v);
    }

    /**
     * The value is stored as a plain int; getPosition reads it back through getInt.
     */
    public final void putPosition(String k, int v) {
        putRaw(k, v);
    }

    // The saved position (whole seconds) as an Integer, null when none is stored.
    public final Number getPosition(String k) {
        return getInt(k);
    }

    public final void putJSONArray(String k, JSONArray o) {
        putRaw(k, o);
    }

    public final void putJSONObject(String k, JSONObject o) {
        putRaw(k, o);
    }

    public final void putJson(String k, JSONObject o) {
        putRaw(k, o);
    }

    /**
     * Must return a non-null object even when nothing is stored yet.
     */
    public abstract JSONObject load(String path);

    /**
     * Receives the whole current object and the path given to the constructor.
     */
    public abstract void store(JSONObject o, String path);

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
