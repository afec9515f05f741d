package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import a2.b_2;
import a2.d_2;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import talk.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SpanUtils {
    /**
     * Colours every occurrence of each keyword. The search mode comes from the current text search
     * setting.
     */
    public static final void highlightKeywords(final SpannableStringBuilder spannableStringBuilder, final ArrayList<String> list) {
        Intrinsics.e(spannableStringBuilder, "<this>");
        Intrinsics.e(list, "keywords");
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Spans leave the text unchanged, so each pass sees the same string.
            final String s = spannableStringBuilder.toString();
            Intrinsics.d(s, "sb.toString()");
            final String s2 = iterator.next();
            Intrinsics.d(s2, "tok");
            final Iterator iterator2 = WordUtils.findKeyword(s, s2).iterator();
            while (iterator2.hasNext()) {
                final b_2 range = (d_2) iterator2.next();
                final int a = range.a();
                // range.b() is the inclusive last index, so +1 gives the exclusive end. For a
                // match at 4..7 the span is 4 to 8. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(AppContext.instance.getPlayerState().getHighlightColor()), a, range.b() + 1, 33);
            }
        }
    }
}
