/*
 * Per-frame step of `ProgressPopup.animateVisibility`. It moves the progress bar from its measured
 * rectangle toward the 40 dp target around the anchor, reusing one rectangle for every frame.
 */
package app.ui;

import android.graphics.Rect;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProgressPopup$animateVisibility$1 extends Lambda implements Function1 {
    final Rect current;
    final Rect from;
    final Rect to;
    final ProgressPopup popup;

    ProgressPopup$animateVisibility$1(Rect current, Rect from, Rect to, ProgressPopup popup) {
        super(1);
        this.current = current;
        this.from = from;
        this.to = to;
        this.popup = popup;
    }

    /**
     * A fraction of 0 gives `from`, the bar's current rectangle, and 1 gives `to`, the centred
     * target; the bar is placed at each interpolated rectangle.
     */
    public final void update(float fraction) {
        RectInterpolator.lerpRect(current, from, to, fraction);
        ViewUtils.placeAt(ProgressPopup.access$getProgressBar$p(popup), current);
    }

    @Override
    public Object invoke(Object o) {
        update(((Number) o).floatValue());
        return Unit.INSTANCE;
    }
}
