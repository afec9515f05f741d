/*
 * Builds the two text lines a talk row shows from a talk's JSON: a title and a details line. The
 * details line joins its parts with " | ". The parts are markers for bookmarked and
 * language-allowed talks, then the duration, published and tags fields, and empty ones are
 * skipped. Both methods identify the talk by the file name stripped from remoteAddr.
 */
package app.talk;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class VideoInfoFormatKt {

    @NonNull
    public static final String buildDetails(@NonNull JSONObject $this$buildDetails) {
        Intrinsics.checkNotNullParameter($this$buildDetails, "<this>");
        String url = $this$buildDetails.optString("remoteAddr");
        Intrinsics.checkNotNullExpressionValue(url, "remoteAddr");
        // The bookmark and language checks are keyed by this stripped name, not by the full
        // address.
        String lessonKey = AppFiles.stripToFileName(url);
        ArrayList items = new ArrayList();
        if (AppContext.INSTANCE.getDictionary().getBookmarks().contains(lessonKey)) {
            items.add(AppContext.INSTANCE.getLabels().getBookmarkedLabel());
        }

        if (AppContext.INSTANCE.getDictionary().isLanguageAllowed(lessonKey)) {
            items.add(AppContext.INSTANCE.getLabels().getLanguageLabel());
        }

        String s = $this$buildDetails.optString("duration", "");
        Intrinsics.checkNotNullExpressionValue(s, "s");
        if (s.length() > 0) {
            items.add(s);
        }

        String pub = $this$buildDetails.optString("published", "");
        Intrinsics.checkNotNullExpressionValue(pub, "s");
        if (pub.length() > 0) {
            items.add(pub);
        }

        String tag = $this$buildDetails.optString("tags", "");
        Intrinsics.checkNotNullExpressionValue(tag, "s");
        if (tag.length() > 0) {
            items.add(tag);
        }

        // For example, a bookmarked talk with duration 12:30, no published date and tags science
        // gives marker | 12:30 | science. When nothing is present, the result is an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            if (sb.length() > 0) {
                sb.append(" | ");
            }

            sb.append(item);
        }

        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
        return result;
    }

    @NonNull
    public static final String buildTitle(@NonNull JSONObject $this$buildTitle) {
        Intrinsics.checkNotNullParameter($this$buildTitle, "<this>");
        String title0 = $this$buildTitle.optString("title", "");
        String speaker = $this$buildTitle.optString("speaker");
        String remoteAddress = $this$buildTitle.optString("remoteAddr");
        Intrinsics.checkNotNullExpressionValue(title0, "title0");
        String head;
        String tail;
        // With no title, it falls back to the file name from remoteAddr, or to NO TITLE when that
        // is empty too.
        if (title0.length() == 0) {
            Intrinsics.checkNotNullExpressionValue(remoteAddress, "remoteAddr");
            head = AppFiles.stripToFileName(remoteAddress);
            return head.length() > 0 ? head : "NO TITLE";
        } else {
            // Only the first colon splits the title. "A: B: C" becomes "B: C - A", and the speaker
            // field is not used in that case.
            int index0 = kotlin.text.StringsKt.indexOf(title0, ":", 0, false);
            if (index0 == -1) {
                Intrinsics.checkNotNullExpressionValue(speaker, "speaker");
                // Without a colon, the speaker is appended only when it is present and not already
                // in the title. The check is case-sensitive.
                if (speaker.length() > 0 && !kotlin.text.StringsKt.contains(title0, speaker, false)) {
                    return title0 + " - " + speaker;
                } else {
                    return title0;
                }
            } else {
                String title1 = title0.substring(0, index0);
                Intrinsics.checkNotNullExpressionValue(title1, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                head = kotlin.text.StringsKt.trim(title1).toString();
                title1 = title0.substring(index0 + 1);
                Intrinsics.checkNotNullExpressionValue(title1, "this as java.lang.String).substring(startIndex)");
                tail = kotlin.text.StringsKt.trim(title1).toString();
                return tail + " - " + head;
            }
        }
    }
}
