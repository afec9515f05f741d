/*
 * Per-frame callback for an anchored sheet's move animation: each invoke takes a boxed progress
 * number, interpolates output between start and end by it, and sets the sheet container's frame to
 * output.
 */
package app.ui;

import android.graphics.Rect;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AnchorAnimationListener extends Lambda implements Function1 {
    final Rect output;
    final Rect start;
    final Rect end;
    final AnchoredSheet sheet;

    AnchorAnimationListener(Rect output, Rect start, Rect end, AnchoredSheet sheet) {
        super(1);
        this.output = output;
        this.start = start;
        this.end = end;
        this.sheet = sheet;
    }

    public final void applyProgress(float v) {
        RectInterpolator.interpolate(output, start, end, v);
        ViewUtils.setFrame(sheet.getContainer(), output);
    }

    @Override
    public Object invoke(Object p1) {
        // Kotlin passes the progress boxed, so it is read through Number.
        applyProgress(((Number) p1).floatValue());
        return Unit.INSTANCE;
    }
}
