/*
 * Per-frame step of `OverlayBase.animateVisibility`. It moves the overlay's content view and its
 * arrow view from their measured current rectangles toward their laid-out targets.
 */
package app.ui;

import android.graphics.Rect;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The two result rectangles are allocated once by the caller and overwritten on every frame, so no
 * rectangle is created per frame.
 */
final class OverlayBase$animateVisibility$1 extends Lambda implements Function1 {
    final Rect result;
    final Rect current;
    final Rect target;
    final OverlayBase overlay;
    final Rect arrowResult;
    final Rect arrowCurrent;
    final Rect arrowTarget;

    OverlayBase$animateVisibility$1(Rect result, Rect current, Rect target, OverlayBase overlay, Rect arrowResult, Rect arrowCurrent, Rect arrowTarget) {
        super(1);
        this.result = result;
        this.current = current;
        this.target = target;
        this.overlay = overlay;
        this.arrowResult = arrowResult;
        this.arrowCurrent = arrowCurrent;
        this.arrowTarget = arrowTarget;
    }

    /**
     * Interpolates each rectangle between start and target by `fraction`, then places the view at
     * the result. A fraction of 0 gives the current rectangle and 1 gives the target. The content
     * view and the arrow use the same fraction, so they move in step.
     */
    public final void update(float fraction) {
        RectInterpolator.lerpRect(result, current, target, fraction);
        ViewUtils.placeAt(overlay.getContentView(), result);
        RectInterpolator.lerpRect(arrowResult, arrowCurrent, arrowTarget, fraction);
        ViewUtils.placeAt(OverlayBase.access$getArrowView$p(overlay), arrowResult);
    }

    @Override
    public Object invoke(Object o) {
        update(((Number) o).floatValue());
        return Unit.INSTANCE;
    }
}
