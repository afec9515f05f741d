/*
 * Keeps a CachedJsonStore under a name the subclass chooses, and versions it: construction
 * compares the stored "schema" number with getSchemaVersion and, on a mismatch or when nothing is
 * stored, records the new number and reloads the bundled defaults. The getters are path lookups
 * through getObject or getArray, while update, canRetry, commit and reload map onto refresh and
 * save.
 */
package app.ui;

import app.talk.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A CachedJsonStore whose dictionary comes from a request: the store file is named by getSecret,
 * the text by buildPayload, and the bundled defaults are the raw resource AppConstants.firstResId.
 * A stored dictionary written under another schema version is dropped for the defaults.
 */
public abstract class BaseRequest extends CachedJsonStore {
    public BaseRequest() {
        Number stored = this.getStore().getInt("schema");
        // Example: stored 3 with version 4, or nothing stored, writes 4 and resets; stored 4 keeps
        // the saved dictionary. Because this runs in the constructor, a subclass's
        // getSchemaVersion runs before that subclass's fields are set, so it has to return a
        // constant.
        if (stored == null || stored.intValue() != this.getSchemaVersion()) {
            this.getStore().putInt("schema", this.getSchemaVersion());
            this.invalidateCache();
        }
    }

    public abstract String getSecret();

    public abstract int getSchemaVersion();

    public abstract String buildPayload();

    @Override
    public int getTitleResId() {
        return AppConstants.firstResId;
    }

    @Override
    public String storeName() {
        return this.getSecret();
    }

    @Override
    public String getDictKey() {
        return this.buildPayload();
    }

    /**
     * Replaces the dictionary with the bundled defaults and saves it.
     */
    public final void invalidateCache() {
        this.reloadDefaults();
    }

    public final JSONObject loadJsonObject(String path) {
        return this.getObject(path);
    }

    public final JSONObject getEndpoint(String path) {
        return this.getObject(path);
    }

    public final JSONObject getPath(String path) {
        return this.getObject(path);
    }

    public final JSONArray getOffsetArray(String path) {
        return this.getArray(path);
    }

    /**
     * True when the "/detail" entry says a failed detail read may be tried once more in the same
     * language; off when the entry has no "fallback".
     */
    public final boolean isFallbackEnabled() {
        // optBoolean gives false for a missing key and for a value that is neither a boolean nor a
        // boolean-like string.
        return this.getObject("/detail").optBoolean("fallback", false);
    }

    /**
     * Fetches the dictionary; it is kept in memory until commit or reload saves it.
     */
    public final boolean update() {
        return this.refresh();
    }

    public final void commit() {
        this.save();
    }

    public final void reload() {
        this.save();
    }

    // The caption cache reads its extraction rules under key, and after a miss asks whether the
    // rules may be fetched afresh for one more try.
    public final JSONObject fetch(String key) {
        return this.getObject(key);
    }

    public final boolean canRetry() {
        return this.refresh();
    }
}
