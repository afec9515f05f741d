/*
 * Orders JSON objects by their "title" string, ignoring case. A missing title counts as an empty
 * string, so untitled objects sort first. listTags in TedSource uses it to sort tag entries.
 */
package app.talk;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class TalkTitleComparator implements Comparator {
    public int compareTitles(JSONObject p0, JSONObject p1) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        String firstTitle = p0.optString("title", "");
        String secondTitle = p1.optString("title", "");
        Intrinsics.checkNotNullExpressionValue(firstTitle, "s0");
        Intrinsics.checkNotNullExpressionValue(secondTitle, "s1");
        return StringsKt.compareTo(firstTitle, secondTitle, true);
    }

    /**
     * Casts both arguments, so anything other than a JSONObject throws ClassCastException.
     */
    @Override
    public int compare(Object a, Object b) {
        return compareTitles((JSONObject)a, (JSONObject)b);
    }

    TalkTitleComparator() {}
}
