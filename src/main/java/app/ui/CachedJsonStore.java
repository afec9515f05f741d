/*
 * Keeps a JSON dictionary in a named PrefsStore under the key "dict" and caches it in memory after
 * the first read. The typed getters look a key up with JsonUtils.find. On a miss, or an empty
 * array or object, they rebuild the dictionary once from the text of the subclass' raw resource,
 * save it and look again. If the key is still missing they fall back to an empty value or null.
 * refresh rebuilds the dictionary from getDictKey instead of the resource.
 */
package app.ui;

import android.content.res.Resources;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.talk.AppContext;

public abstract class CachedJsonStore {
  /**
   * In-memory copy of the stored dictionary; null means the next dictionary() call reads it from
   * the store again.
   */
  private JSONObject dict;
  private PrefsStore store;
  
  public abstract int getTitleResId();
  public abstract String storeName();

  /**
   * Returns an empty string when the current context is not a HostActivity, so no resource is read
   * in that case.
   */
  private final String resolveDefaultKey() {
    BaseActivity current = AppContext.instance.getContextHolder().getContext();
    HostActivity act = current instanceof HostActivity ? (HostActivity) current : null;
    if (act == null) {
      return "";
    }
    int titleId = this.getTitleResId();
    Resources resources = act.getResources();
    String raw = BitmapUtilsKt.readRawText(resources, titleId);
    return StringUtilsKt.extractHiddenData(raw);
  }

  private final void loadDict(String key) {
    // Cleared first so the next dictionary() call reads the object just written to the store.
    this.dict = null;
    JSONObject groups = StringUtilsKt.parseJson(key);
    MathUtilsKt.noOp(this, groups.length() > 0);
    this.getStore().putObject("dict", groups);
  }

  public abstract String getDictKey();

  private final boolean loadDictKey(String dictKey) {
    this.loadDict(dictKey);
    return true;
  }

  /**
   * The fetched flag allows one reload. The first miss reloads the defaults and retries with true;
   * a second miss returns a new empty array, so callers never get null.
   */
  private final JSONArray getArrayOrFetch(String key, boolean fetched) {
    Object value = JsonUtils.find(this.dictionary(), key);
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      if (array.length() > 0) {
        return array;
      }
    }
    if (!fetched) {
      this.reloadDefaults();
      return this.getArrayOrFetch(key, true);
    }
    return new JSONArray();
  }

  private final JSONObject getObjectOrFetch(String key, boolean fetched) {
    Object value = JsonUtils.find(this.dictionary(), key);
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      if (object.length() > 0) {
        return object;
      }
    }
    if (!fetched) {
      this.reloadDefaults();
      return this.getObjectOrFetch(key, true);
    }
    return new JSONObject();
  }

  /**
   * Unlike the array and object lookups, any string counts as found, even an empty one; after the
   * one retry a miss gives null.
   */
  private final String getStringOrFetch(String key, boolean fetched) {
    Object value = JsonUtils.find(this.dictionary(), key);
    if (value instanceof String) {
      return (String) value;
    }
    if (!fetched) {
      this.reloadDefaults();
      return this.getStringOrFetch(key, true);
    }
    return null;
  }

  protected final JSONObject dictionary() {
    if (this.dict == null) {
      this.dict = this.getStore().getObject("dict");
      if (this.dict == null) {
        this.dict = new JSONObject();
      }
    }
    return Objects.requireNonNull(this.dict);
  }

  /**
   * Created on first use with the subclass' storeName, so that name is read only once per
   * instance.
   */
  protected final PrefsStore getStore() {
    if (this.store == null) {
      this.store = new PrefsStore(this.storeName());
    }
    return Objects.requireNonNull(this.store);
  }

  public void save() {
    this.getStore().save();
  }

  protected final void reloadDefaults() {
    String key = this.resolveDefaultKey();
    this.loadDict(key);
    this.save();
  }

  /**
   * Always returns true; the dictionary comes from getDictKey, not from the raw resource.
   */
  public boolean refresh() {
    String key = this.getDictKey();
    return this.loadDictKey(key);
  }

  public final JSONArray getArray(String key) {
    return this.getArrayOrFetch(key, false);
  }

  public final JSONObject getObject(String key) {
    return this.getObjectOrFetch(key, false);
  }

  public final String getString(String key) {
    return this.getStringOrFetch(key, false);
  }
}
