/*
 * Adds styling spans to a SpannableStringBuilder at every occurrence of a marker string taken from
 * AppContext.instance. highlightColored gives each occurrence the highlight color and the app
 * typeface, and highlightTapTargets gives only the typeface. Both search a String snapshot taken
 * before the loop. Setting spans does not change the text, so the indexes found stay valid for the
 * builder.
 */
package app.dictation;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.talk.AppContext;
import app.ui.TypefaceSpan;
import kotlin.text.StringsKt;

// style helpers

public abstract class SpanHighlightsKt {

    public static final void highlightColored(SpannableStringBuilder $this$highlightColored) {
        String text = $this$highlightColored.toString();
        String colored = AppContext.instance.getMarkers().getColoredMarker();
        int searchFrom = 0;

        while (true) {
            int idx = StringsKt.indexOf(text, colored, searchFrom, false);
            if (idx == -1) return;
            AppContext am = AppContext.instance;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the marker
            // outside both spans.
            $this$highlightColored.setSpan(new ForegroundColorSpan(am.getColors().getHighlightColor()), idx, idx + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            $this$highlightColored.setSpan(new TypefaceSpan(am.getFonts().getTypeface()), idx, idx + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming past the match keeps matches from overlapping. With a two-character marker
            // found at index 5, the spans cover 5 to 7 and the next search starts at 7.
            searchFrom = idx + colored.length();
        }
    }

    public static final void highlightTapTargets(SpannableStringBuilder $this$highlightTapTargets) {
        String text = $this$highlightTapTargets.toString();
        String tapped = AppContext.instance.getMarkers().getTapMarker();
        int searchFrom = 0;

        while (true) {
            int idx = StringsKt.indexOf(text, tapped, searchFrom, false);
            if (idx == -1) return;
            $this$highlightTapTargets.setSpan(new TypefaceSpan(AppContext.instance.getFonts().getTypeface()), idx, idx + tapped.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Advances past the styled marker the same way as highlightColored, and the loop ends
            // when indexOf returns -1.
            searchFrom = idx + tapped.length();
        }
    }
}
