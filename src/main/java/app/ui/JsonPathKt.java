/*
 * Walks nested maps, lists and embedded JSON by a compact path string, and turns maps into a
 * JSONObject or a URL query string. resolve starts at the root map, and resolvePath consumes one
 * segment per call, recursing on the rest of the path. A path with no recognised prefix is read as
 * one key of the current map. JSON named by a '#' segment is parsed once and cached in
 * AppContext's resource map, which every caller shares.
 */
package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.ui.AppConfig;
import app.talk.AppContext;

public abstract class JsonPathKt {
    public static final Object resolve(Map map, String at) {
        return JsonPathKt.resolvePath(map, map, at);
    }

    public static final Object findPath(Map map, String at) {
        return resolve(map, at);
    }

    /**
     * Follows {@code at} starting at {@code d}: "/key" reads a map entry, "@index" a list item,
     * ":path" continues inside JSON held in a string, "#path" inside JSON loaded by the string's name.
     */
    public static final Object resolvePath(Map map, Object d, String at) {
        // An empty rest ends the recursion: the value reached so far is the result.
        if (at.length() == 0) {
            return d;
        }
        char firstCharacter = kotlin.text.StringsKt.first(at);
        if (firstCharacter == '/') {
            // The key runs until the next '@', '/', ':' or '#', so "/items@2/name" reads key
            // "items", then item 2 of that list, then key "name".
            int end = 1;
            while (end < at.length() && !kotlin.collections.ArraysKt.contains(new Character[]{'@', '/', ':', '#'}, at.charAt(end))) {
                end++;
            }
            // A bare "/" or "//x" yields an empty key and falls through to the final lookup, which
            // uses the whole path as a map key.
            if (end > 1) {
                String key = at.substring(1, end);
                if (!(d instanceof Map)) {
                    return null;
                }
                Object child = ((Map) d).get(key);
                if (child == null) {
                    return null;
                }
                String rest = at.substring(end);
                return JsonPathKt.resolvePath(map, child, rest);
            }
        } else if (firstCharacter == '@') {
            int end = 1;
            // Only the ASCII digits '0' to '9' form the index; "@x" has none and falls through
            // like an empty key.
            while (end < at.length() && at.charAt(end) >= 48 && at.charAt(end) <= 57) {
                end++;
            }
            if (end > 1) {
                String key = at.substring(1, end);
                int parseLeadingInt = StringUtilsKt.parseLeadingInt(key);
                // An index at or beyond the list size gives null rather than throwing.
                if (!(d instanceof List) || parseLeadingInt >= ((List) d).size()) {
                    return null;
                }
                Object child = ((List) d).get(parseLeadingInt);
                if (child == null) {
                    return null;
                }
                String rest = at.substring(end);
                return JsonPathKt.resolvePath(map, child, rest);
            }
        } else if (firstCharacter == ':') {
            if (!(d instanceof String)) {
                return null;
            }
            CharSequence charSequence = (CharSequence) d;
            // Only text that starts with '{' is parsed; any other string falls through and, not
            // being a map, gives null.
            if (charSequence.length() > 0 && kotlin.text.StringsKt.first(charSequence) == '{') {
                JSONObject json = StringUtilsKt.parseJson((String) d);
                // Everything after the ':' goes to JsonUtils.find, so ":/a/b" searches for "/a/b"
                // in the parsed object.
                String rest = at.substring(1);
                return JsonUtils.find(json, rest);
            }
        } else if (firstCharacter == '#') {
            if (!(d instanceof String)) {
                return null;
            }
            AppConfig appConfig = AppContext.instance;
            // The cache map is created on first use, so the lookups below can store into it.
            if (appConfig.getResourceMap() == null) {
                appConfig.setResourceMap(new ArrayMap());
            }
            Map resourceMap = appConfig.getResourceMap();
            SimpleArrayMap cachedMap;
            JSONObject json = null;
            if (resourceMap != null && resourceMap.containsKey(d) && (cachedMap = appConfig.getResourceMap()) != null) {
                json = (JSONObject) cachedMap.get(d);
            }
            if (json == null) {
                // Text is loaded only on a cache miss; an empty text is not cached, so a missing
                // resource is loaded again on every call.
                String text = StringUtilsKt.loadText((String) d, null, 1, null);
                if (text.length() > 0) {
                    json = StringUtilsKt.parseJson(text);
                    SimpleArrayMap storeMap = appConfig.getResourceMap();
                    if (storeMap != null) {
                        storeMap.put(d, json);
                    }
                }
            }
            if (json == null) {
                return null;
            }
            String rest = at.substring(1);
            return JsonUtils.find(json, rest);
        }
        // Plain paths such as "title" end here as a single key.
        if (d instanceof Map) {
            return ((Map) d).get(at);
        }
        return null;
    }

    public static final JSONObject toJsonObject(Map map) {
        return new JSONObject((Map<?, ?>) map);
    }

    public static final String toQueryString(Map map) {
        StringBuilder sb = new StringBuilder();
        // Non-String keys are skipped before the separator, so no stray '&' appears; the order
        // follows the map's key set.
        for (Object key : map.keySet()) {
            if (!(key instanceof String)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = map.get(key);
            // Only String values are escaped; others are appended in their string form, so a value
            // of 3 appears as 3 and a null value as "null".
            if (value instanceof String) {
                value = StringUtilsKt.escapeQueryParam((String) value);
            }
            sb.append(StringUtilsKt.escapeQueryParam((String) key) + "=" + value);
        }
        String result = sb.toString();
        return result;
    }
}
