/*
 * A JsonStore backed by Android SharedPreferences named after the package name, a dot and path.
 * Both load and store act only while the current activity is a MainActivity; otherwise load
 * returns an empty object and store writes nothing. store writes only integers, longs, strings,
 * floating-point numbers and booleans, and never removes keys, so a key missing from the object
 * stays in the preferences. JsonStore.clear deletes a file at path, not these preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.talk.AppContext;

public final class PreferenceStore extends JsonStore {

    public PreferenceStore(String path) {
        super(path);
    }

    @Override
    public JSONObject load(String path) {
        try {
            BaseActivity current = AppContext.shared.getActivities().getCurrent();
            if (current instanceof MainActivity) {
                Context context = (MainActivity) current;
                // With package name pkg and path "settings", the preferences file is named
                // "pkg.settings".
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "." + path,
                        0);
                JSONObject object = new JSONObject();
                Map<String, ?> all = sharedPreferences.getAll();
                for (String key : all.keySet()) {
                    // Each stored value is copied into the object with the type it was saved
                    // under.
                    object.put(key, all.get(key));
                }
                return object;
            }
            return new JSONObject();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void store(JSONObject o, String path) {
        try {
            BaseActivity current = AppContext.shared.getActivities().getCurrent();
            if (current instanceof MainActivity) {
                Context context = (MainActivity) current;
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "." + path,
                        0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                sharedPreferences.getAll();
                Iterator<String> iterator = o.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = o.get(key);
                    // Integers and longs are checked separately, so a Long value keeps its long
                    // type.
                    if (value instanceof Integer) {
                        editor.putInt(key, ((Number) value).intValue());
                        continue;
                    }
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                        continue;
                    }
                    if (value instanceof Long) {
                        editor.putLong(key, ((Number) value).longValue());
                        continue;
                    }
                    // Doubles are narrowed to float, so 0.1 comes back as the nearest float; it
                    // reads back as a Float through getNumber.
                    if (value instanceof Double || value instanceof Float) {
                        editor.putFloat(key, (float) ((Number) value).doubleValue());
                        continue;
                    }
                    // Values of other types, such as nested objects or arrays, are skipped without
                    // error.
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    }
                }
                // apply commits in memory right away and writes to disk in the background.
                editor.apply();
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
