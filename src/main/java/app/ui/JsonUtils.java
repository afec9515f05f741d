/*
 * JSON helpers over org.json objects: a depth-first first-string search, a small path language for
 * reaching nested values, and lookups that return empty containers or strings instead of null.
 * findAt is the core: it consumes one path step, moves d to the selected child, and recurses on
 * the rest of the path until the path is empty. The ':' step parses a string value as JSON in
 * place. The '#' step loads content by name and keeps the parsed result in AppContext's resource
 * map, which is shared state across calls. Checked JSON exceptions escape unchecked through
 * sneakyThrow.
 */
package app.ui;

import app.talk.AppContext;
import androidx.collection.ArrayMap;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
    /**
     * Iterates keys in the object's own iteration order and returns the first string value. It
     * recurses into nested objects here and into arrays through JsonArraysKt.firstString; other
     * value types are skipped, and null means there is no string anywhere. For {"o": {"s": "x"}}
     * the result is "x".
     */
    public static final String firstString(JSONObject $this$firstString) throws JSONException {
        Intrinsics.checkNotNullParameter($this$firstString, "<this>");
        Iterator ks = $this$firstString.keys();
        Intrinsics.checkNotNullExpressionValue(ks, "ks");
        while (ks.hasNext()) {
            Object obj = $this$firstString.get((String) ks.next());
            if (obj instanceof String) {
                return (String) obj;
            }
            if (obj instanceof JSONObject) {
                String firstString2 = firstString((JSONObject) obj);
                if (firstString2 != null) {
                    return firstString2;
                }
            } else if (obj instanceof JSONArray) {
                String firstString3 = JsonArraysKt.firstString((JSONArray) obj);
                if (firstString3 != null) {
                    return firstString3;
                }
            }
        }
        return null;
    }

    /**
     * Resolves a whole path with this object as the root, so find(obj, "/a/b") reads key b of key
     * a; it returns null when any step fails to match.
     */
    public static final Object find(JSONObject $this$find, String s) {
        Intrinsics.checkNotNullParameter($this$find, "<this>");
        Intrinsics.checkNotNullParameter(s, "s");
        return findAt($this$find, $this$find, s);
    }

    /**
     * Walks a path: "/name" steps into an object key, "@n" into an array index,
     * ":" parses a JSON string value, "#" loads and caches the JSON named by a string value.
     */
    public static final Object findAt(JSONObject jp, Object d, String at) {
        try {
            Intrinsics.checkNotNullParameter(jp, "<this>");
            Intrinsics.checkNotNullParameter(d, "d");
            Intrinsics.checkNotNullParameter(at, "at");
            // Only the '#' branch assigns this; it stays null when nothing could be loaded.
            Object object = null;
            // An empty path ends the walk; JSON null is reported as Java null, so callers need a
            // single null check.
            if (at.length() == 0) {
                if (Intrinsics.areEqual(d, JSONObject.NULL)) {
                    return null;
                }
                return d;
            } else if (StringsKt.first(at) == '/') {
                int i = 0;
                while (i + 1 < at.length() && !ArraysKt.contains(new Character[]{'@', '/', ':', '#'}, Character.valueOf(at.charAt(i + 1)))) {
                    i++;
                }
                // An empty name, as in "/" or "/@...", returns d as is without walking the rest of
                // the path.
                if (i <= 0) {
                    return d;
                }
                int i2 = i + 1;
                String substring = at.substring(1, i2);
                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                // has() is checked first because get() throws on a missing key; a missing key or a
                // non-object d gives null.
                if ((d instanceof JSONObject) && ((JSONObject) d).has(substring)) {
                    Object obj = ((JSONObject) d).get(substring);
                    Intrinsics.checkNotNullExpressionValue(obj, "o");
                    String substring2 = at.substring(i2);
                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
                    return findAt(jp, obj, substring2);
                }
                return null;
            } else {
                char firstChar = StringsKt.first(at);
                // Index step: i3 ends on the first character after '@' outside the range 48 to 57,
                // and the text in between becomes the index for Integer.parseInt.
                if (firstChar == '@') {
                    int i3 = 0;
                    do {
                        i3++;
                        if (i3 >= at.length()) {
                            break;
                        }
                    } while (Intrinsics.compare(at.charAt(i3), 48) >= 0 && Intrinsics.compare(at.charAt(i3), 57) <= 0);
                    String substring3 = at.substring(1, i3);
                    Intrinsics.checkNotNullExpressionValue(substring3, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    // When d is not an array or the index is past the end, control falls through
                    // to the literal-key lookup at the end of this branch. That lookup returns
                    // null unless d is an object holding the whole remaining path as a key.
                    if (d instanceof JSONArray) {
                        int index = Integer.parseInt(substring3);
                        if (((JSONArray) d).length() > index) {
                            Object obj2 = ((JSONArray) d).get(index);
                            Intrinsics.checkNotNullExpressionValue(obj2, "o");
                            String substring4 = at.substring(i3);
                            Intrinsics.checkNotNullExpressionValue(substring4, "this as java.lang.String).substring(startIndex)");
                            return findAt(jp, obj2, substring4);
                        }
                    }
                } else if (firstChar == ':') {
                    if (!(d instanceof String)) {
                        return null;
                    }
                    if (((CharSequence) d).length() > 0 && StringsKt.first((CharSequence) d) == '{') {
                        JSONObject parsed = StringUtilsKt.parseJson((String) d);
                        String substring5 = at.substring(1);
                        Intrinsics.checkNotNullExpressionValue(substring5, "this as java.lang.String).substring(startIndex)");
                        return find(parsed, substring5);
                    }
                } else if (firstChar == '#') {
                    if (!(d instanceof String)) {
                        return null;
                    }
                    AppContext appContext = AppContext.INSTANCE;
                    // The map is created lazily on first use and lives on the shared AppContext.
                    if (appContext.getResourceMap() == null) {
                        appContext.setResourceMap(new ArrayMap());
                    }
                    ArrayMap resourceMap = appContext.getResourceMap();
                    JSONObject cached = resourceMap == null ? null : (JSONObject) resourceMap.get(d);
                    if (cached == null) {
                        String content = StringUtilsKt.loadContent$default((String) d, null, 1, null);
                        if (content.length() > 0) {
                            cached = StringUtilsKt.parseJson(content);
                            ArrayMap resourceMap2 = appContext.getResourceMap();
                            if (resourceMap2 != null) {
                                resourceMap2.put((String) d, cached);
                            }
                        }
                    }
                    if (cached != null) {
                        String substring6 = at.substring(1);
                        Intrinsics.checkNotNullExpressionValue(substring6, "this as java.lang.String).substring(startIndex)");
                        object = find(cached, substring6);
                    }
                    return object;
                }
                // Any other first character treats the entire remaining path as one literal key of
                // d.
                if ((d instanceof JSONObject) && ((JSONObject) d).has(at)) {
                    return ((JSONObject) d).get(at);
                }
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A missing key or non-array value yields a fresh empty array that is detached from this
     * object, so adding to it does not change the JSON.
     */
    public static final JSONArray optArray(JSONObject $this$optArray, String name) {
        Intrinsics.checkNotNullParameter($this$optArray, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        JSONArray optJSONArray = $this$optArray.optJSONArray(name);
        return optJSONArray == null ? new JSONArray() : optJSONArray;
    }

    /**
     * Same rule for objects: absent or wrong-typed values give a new empty JSONObject.
     */
    public static final JSONObject optObject(JSONObject $this$optObject, String name) {
        Intrinsics.checkNotNullParameter($this$optObject, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        JSONObject optJSONObject = $this$optObject.optJSONObject(name);
        return optJSONObject == null ? new JSONObject() : optJSONObject;
    }

    /**
     * Returns the value only when it is stored as a String; a missing key, JSON null or a number
     * all give an empty string, so {"n": 5} yields "" for "n" rather than "5".
     */
    public static final String optString3(JSONObject $this$optString3, String name) {
        try {
            Intrinsics.checkNotNullParameter($this$optString3, "<this>");
            Intrinsics.checkNotNullParameter(name, "name");
            if ($this$optString3.has(name)) {
                if (!($this$optString3.get(name) instanceof String)) {
                    return "";
                }
                String optString = $this$optString3.optString(name, "");
                Intrinsics.checkNotNullExpressionValue(optString, "optString(name,\"\")");
                return optString;
            }
            return "";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Alias with the same empty-array fallback as optArray.
     */
    public static final JSONArray getArray(JSONObject json, String name) {
        return optArray(json, name);
    }

    public static final JSONObject getObject(JSONObject json, String name) {
        return optObject(json, name);
    }

    public static final JSONObject getChild(JSONObject json, String name) {
        return optObject(json, name);
    }

    public static final JSONObject getJsonObject(JSONObject json, String name) {
        return optObject(json, name);
    }

    /**
     * getString and getText both follow optString3's string-only rule, and neither throws on a
     * missing key as JSONObject.getString does.
     */
    public static final String getString(JSONObject json, String name) {
        return optString3(json, name);
    }

    public static final String getText(JSONObject json, String name) {
        return optString3(json, name);
    }

    /**
     * Compact serialization with no indentation.
     */
    public static final String toJsonString(JSONObject $this$toJsonString) {
        Intrinsics.checkNotNullParameter($this$toJsonString, "<this>");
        String jSONObject = $this$toJsonString.toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString()");
        return jSONObject;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
