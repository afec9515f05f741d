/*
 * Wraps any Collection in an org.json JSONArray through the JSONArray collection constructor.
 */
package app.ui;

import java.util.Collection;

import org.json.JSONArray;

public final class CollectionJsonKt {
    public static final JSONArray toJsonArray(Collection collection) {
        return new JSONArray(collection);
    }
}
