/*
 * Text span that applies one fixed typeface to the paint when text is drawn and when it is
 * measured. Setting it in updateMeasureState as well as updateDrawState keeps the widths computed
 * for layout consistent with what is drawn. Size, color and other paint settings are left
 * untouched.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public final class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface2) {
        Intrinsics.checkNotNullParameter(typeface2, "typeface");
        this.typeface = typeface2;
    }

    private final void applyTypeface(Paint paint, Typeface typeface2) {
        paint.setTypeface(typeface2);
    }

    @Override // android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "ds");
        applyTypeface(textPaint, this.typeface);
    }

    @Override // android.text.style.MetricAffectingSpan
    public void updateMeasureState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "paint");
        applyTypeface(textPaint, this.typeface);
    }
}
