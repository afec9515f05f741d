/*
 * Slide panel whose container moves between its current place in the parent's visible area and a
 * stored anchorRect. animateVisibility(true) runs a 0.3 second animation from the container's
 * bounds to anchorRect through AnchorAnimationListener; animateVisibility(false) snaps the frame
 * to anchorRect, but only while an anchor view is set. animateOut plays the parent's out animation
 * only when an anchor view exists; otherwise it dismisses at once and still calls onEnd. showFrom
 * animates in from anchorRect whatever sender is passed.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AnchoredSheet extends SlidePanel {
    /**
     * Starts as an empty rect at the origin; getAnchorRect hands subclasses this same instance, so
     * changes they make in place are what the animations read.
     */
    private Rect anchorRect = new Rect(0, 0, 0, 0);
    private android.view.View anchorView;

    public AnchoredSheet(HostActivity act, ViewGroup parent, BaseActivityView container) {
        super(act, parent, container);
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(container, "container");
    }

    @Override
    public void animateVisibility(boolean show) {
        if (show) {
            Rect clippedParentBounds = ViewUtils.visibleBounds(getParentView());
            // The start rect is the container measured against the parent's clipped visible
            // bounds.
            Rect from = ViewUtils.boundsIn(getContainer(), clippedParentBounds);
            Rect to = this.anchorRect;
            // Scratch rect that the listener refills and applies on every frame.
            Rect tmp = new Rect();
            float durationSeconds = 0.3f;
            TextAnimation anim = new TextAnimation(durationSeconds, new AnchorAnimationListener(tmp, from, to, this), null, null, 12, null);
            getContainer().startAnimation(anim);
        } else if (anchorView != null) {
            ViewUtils.setFrame(getContainer(), anchorRect);
        }
    }

    @Override
    public void clearAnchor() {
        // Cleared before the parent's clearAnchor, so a later animateOut takes the
        // immediate-dismiss branch.
        anchorView = null;
        super.clearAnchor();
    }

    @Override
    public void animateOut(Function1 onAnimFrame, Function0 onEnd) {
        if (anchorView != null) {
            prepareAnimateOut();
            super.animateOut(onAnimFrame, onEnd);
        } else {
            super.dismissSheet();
            if (onEnd != null) {
                onEnd.invoke();
            }
        }
    }

    public final Rect getAnchorBounds() {
        if (!(anchorView instanceof android.view.View)) {
            return null;
        }
        if (anchorView == null) {
            return null;
        }
        // With an anchor view, a view that is an AnchorBoundsProvider supplies its own bounds,
        // which are made relative to the parent's visible area; any other view is measured against
        // that area directly.
        Rect clippedParentBounds = ViewUtils.visibleBounds(getParentView());
        android.view.View view = anchorView;
        if (view instanceof AnchorBoundsProvider) {
            return RectInterpolator.makeRelative(((AnchorBoundsProvider) view).resolveBounds(this), clippedParentBounds);
        }
        return ViewUtils.boundsIn(view, clippedParentBounds);
    }

    protected final Rect getAnchorRect() {
        return anchorRect;
    }

    protected final android.view.View getAnchorView() {
        return anchorView;
    }

    protected final void setAnchorView(android.view.View view) {
        anchorView = view;
    }

    public void showFrom(android.view.View sender, Function1 onAnimFrame, Function0 onEnd) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        super.animateInFrom(anchorRect, onAnimFrame, onEnd);
    }

    public interface AnchorBoundsProvider {
        Rect resolveBounds(AnchoredSheet source);
    }
}
