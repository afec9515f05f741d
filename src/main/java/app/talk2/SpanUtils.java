/*
 * Colours every occurrence of each keyword in a spannable text with the player's current highlight
 * colour, using WordUtils.findKeyword so that matching follows the stored text-search mode.
 */
package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SpanUtils {
    public static final void highlightKeywords(final SpannableStringBuilder spannableStringBuilder, final ArrayList<String> list) {
        Intrinsics.checkNotNullParameter(spannableStringBuilder, "<this>");
        Intrinsics.checkNotNullParameter(list, "keywords");
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            // The text is read again for each keyword, but setSpan leaves the characters
            // unchanged, so every keyword is searched in the same text.
            final String s = spannableStringBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(s, "sb.toString()");
            final String s2 = iterator.next();
            Intrinsics.checkNotNullExpressionValue(s2, "tok");
            final Iterator iterator2 = WordUtils.findKeyword(s, s2).iterator();
            while (iterator2.hasNext()) {
                // Each match gets its own new span, so a character covered by two keywords carries
                // two spans.
                final IntProgression range = (IntRange) iterator2.next();
                final int a = range.getFirst();
                // range.getLast() is the inclusive last index, so +1 gives the exclusive end. For a
                // match at 4..7 the span is 4 to 8. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(AppContext.instance.getPlayerState().getHighlightColor()), a, range.getLast() + 1, 33);
            }
        }
    }
}
