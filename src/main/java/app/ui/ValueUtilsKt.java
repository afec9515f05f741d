/*
 * Loose conversions of JSON-style values to String, double and int. Unsupported types give null or
 * 0 instead of throwing.
 */
package app.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValueUtilsKt {

    // Strings are returned as is, JSON values are serialized, anything else gives null.
    public static final String asString(Object value) throws JSONException {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof JSONObject) {
            return JsonUtils.toJsonString((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toString();
        }
        return null;
    }

    public static final double asDouble(Object value) {
        if (value instanceof String) {
            // Strings go through StringUtilsKt's leading-number parsing, not through
            // Double.parseDouble.
            return StringUtilsKt.parseLeadingDouble((String) value);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0.0;
    }

    public static final int asInt(Object value) {
        if (value instanceof String) {
            return StringUtilsKt.parseLeadingInt((String) value);
        }
        if (value instanceof Number) {
            // intValue truncates toward zero: 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof Character) {
            // A Character gives its char code: 'A' gives 65; a Boolean falls through to 0.
            return ((Character) value).charValue();
        }
        return 0;
    }
}
