/*
 * Joins a list of strings with single spaces, giving "" for an empty list.
 */
package app.ui;

import java.util.ArrayList;

public abstract class ListUtilsKt {

    // Joins the strings with single spaces.
    @SuppressWarnings("unchecked")
    public static final String join(ArrayList list) {
        StringBuilder builder = new StringBuilder();
        // The cast is unchecked, so a non-String element throws ClassCastException here; a null
        // element is appended as "null".
        for (String s : (ArrayList<String>) list) {
            // The separator goes only between items: ["a","b"] gives "a b".
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(s);
        }
        return builder.toString();
    }
}
