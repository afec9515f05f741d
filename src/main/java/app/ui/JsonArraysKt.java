/*
 * Kotlin-style extension helpers for org.json arrays: a depth-first search for the first string,
 * and lookups that substitute an empty array, object or string instead of returning null.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonArraysKt {
    /**
     * Scans elements in index order and descends into nested objects and arrays, mutually
     * recursive with JsonUtils.firstString; numbers, booleans and JSON null are skipped. Returns
     * null when no string exists anywhere, so [5, {"a": ["b"]}] yields "b" and [1, []] yields
     * null.
     */
    public static final String firstString(JSONArray $this$firstString) throws JSONException {
        Intrinsics.checkNotNullParameter($this$firstString, "<this>");
        int length = $this$firstString.length();
        for (int i = 0; i < length; i++) {
            Object obj = $this$firstString.get(i);
            if (obj instanceof String) {
                return (String) obj;
            }
            if (obj instanceof JSONObject) {
                String jsonString = JsonUtils.firstString((JSONObject) obj);
                if (jsonString != null) {
                    return jsonString;
                }
            } else if (obj instanceof JSONArray) {
                String firstString = firstString((JSONArray) obj);
                if (firstString != null) {
                    return firstString;
                }
            }
        }
        return null;
    }

    /**
     * A missing index or a non-array value gives a fresh empty array that is not attached to this
     * array, so writes to it are not stored back.
     */
    public static final JSONArray optArray(JSONArray $this$optArray, int x) {
        Intrinsics.checkNotNullParameter($this$optArray, "<this>");
        JSONArray optJSONArray = $this$optArray.optJSONArray(x);
        return optJSONArray == null ? new JSONArray() : optJSONArray;
    }

    public static final JSONObject optObject(JSONArray $this$optObject, int x) {
        Intrinsics.checkNotNullParameter($this$optObject, "<this>");
        JSONObject optJSONObject = $this$optObject.optJSONObject(x);
        return optJSONObject == null ? new JSONObject() : optJSONObject;
    }

    public static final String getString(JSONArray array, int x) {
        return optString2(array, x);
    }

    /**
     * JSONArray.optString coerces non-string values to text, unlike JsonUtils.optString3, which
     * returns an empty string for them; an out-of-range index gives an empty string.
     */
    public static final String optString2(JSONArray $this$optString2, int x) {
        Intrinsics.checkNotNullParameter($this$optString2, "<this>");
        String optString = $this$optString2.optString(x, "");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(x, \"\")");
        return optString;
    }
}
