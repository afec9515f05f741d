/*
 * Builds styled text for a TextView with extension-style static helpers, taking colors, strings
 * and fonts from AppContext. setTitleWithInfo writes a title, shortened when maxLines is positive,
 * and, when info is non-empty, a smaller info line below it. It then runs the whole text through
 * the colored and tap-target highlighters. applySearchHighlight shows info alone in the info
 * color, marks the first match of the primary marker and of each search word, and applies the app
 * typeface when either search marker appears.
 */
package app.dictation;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import app.talk.AppContext;

import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;
import app.ui.TypefaceSpan;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class TextStyler {
    public static final void setTitleWithInfo(TextView $this$setTitleWithInfo, int maxLines, String title, String info, ArrayList searchWords) {
        Intrinsics.checkNotNullParameter($this$setTitleWithInfo, "<this>");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(info, "info");
        String formattedTitle = title;
        if (maxLines > 0) {
            // With maxLines 0 or less the title is used unchanged; otherwise it is fitted to
            // maxLines lines at a 200 dp width, measured against this view.
            formattedTitle = StringUtilsKt.ellipsize(title, $this$setTitleWithInfo, MathUtilsKt.dpToPx(200), maxLines);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int t0 = ssb.length();
        ssb.append(formattedTitle);
        int t1 = ssb.length();
        ssb.setSpan(new StyleSpan(0), t0, t1, 33);
        ssb.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getTitle()), t0, t1, 33);
        if (info.length() > 0) {
            // The newline is appended before p0 is taken, so the info spans, at 70% size, never
            // cover the title or the break.
            ssb.append("\n");
            int p0 = ssb.length();
            ssb.append(info);
            int p1 = ssb.length();
            ssb.setSpan(new RelativeSizeSpan(0.7f), p0, p1, 33);
            ssb.setSpan(new StyleSpan(0), p0, p1, 33);
            ssb.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getInfo()), p0, p1, 33);
        }
        // Highlighting runs after all text is appended, so it sees both title and info.
        SpanHighlightsKt.highlightColored(ssb);
        SpanHighlightsKt.highlightTapTargets(ssb);
        $this$setTitleWithInfo.setText(ssb);
    }

    public static final void applySearchHighlight(TextView $this$applySearchHighlight, String info, ArrayList searchWords) {
        Intrinsics.checkNotNullParameter($this$applySearchHighlight, "<this>");
        Intrinsics.checkNotNullParameter(info, "info");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int t0 = ssb.length();
        ssb.append(info);
        int t1 = ssb.length();
        ssb.setSpan(new StyleSpan(0), t0, t1, 33);
        ssb.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getInfo()), t0, t1, 33);
        String primary = AppContext.instance.getStrings().getSearchPrimary();
        // Matching is case-sensitive and finds only the first occurrence; t0 is 0 because the
        // builder started empty, so info offsets equal builder offsets.
        int p0 = StringsKt.indexOf(info, primary, 0, false);
        if (p0 != -1) {
            ssb.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getHighlight()), t0 + p0, t0 + p0 + primary.length(), 33);
            // The typeface span covers the whole text, not only the match.
            ssb.setSpan(new TypefaceSpan(AppContext.instance.getFonts().getTypeface()), t0, t1, 33);
        }
        int sPos = StringsKt.indexOf(info, AppContext.instance.getStrings().getSearchSecondary(), 0, false);
        if (sPos != -1) {
            ssb.setSpan(new TypefaceSpan(AppContext.instance.getFonts().getTypeface()), t0, t1, 33);
        }
        // A null searchWords list skips word highlighting; e.g. info "ab ab" with ["ab"] colors
        // only characters 0 to 2.
        if (searchWords != null) {
            Iterator it = searchWords.iterator();
            while (it.hasNext()) {
                Object cItem = it.next();
                String c = (String) cItem;
                Intrinsics.checkNotNullExpressionValue(c, "s");
                int cPos = StringsKt.indexOf(info, c, 0, false);
                if (cPos != -1) {
                    ssb.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getHighlight()), t0 + cPos, t0 + cPos + c.length(), 33);
                }
            }
        }
        $this$applySearchHighlight.setText(ssb);
    }
}
