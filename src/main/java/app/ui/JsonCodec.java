/*
 * Static-only wrapper: encode passes the raw Map straight to JsonPathKt.toJsonObject, and the
 * private constructor blocks instances.
 */
package app.ui;

import java.util.Map;

import org.json.JSONObject;

/** Map to JSON object, for request bodies. */
public final class JsonCodec {
    private JsonCodec() {
    }

    public static JSONObject encode(Map map) {
        return JsonPathKt.toJsonObject(map);
    }
}
