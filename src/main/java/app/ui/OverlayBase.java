/*
 * Anchored popup sheet with a small arrow pointing at the view it was opened from. `updateLayout`
 * picks a side (above, below, or screen-centered when neither fits) and fills the shared
 * `getAnchorRect()` and `arrowBounds` rectangles plus the `arrowBelow` flag. `showFrom`,
 * `animateOut` and `animateVisibility` only read those results, so layout must run before they do.
 * On show, the arrow grows from the anchor's centre to its place; on hide, it shrinks back while
 * the base class animates the content.
 */
package app.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.talk.AppContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class OverlayBase extends AnchoredSheet {
    /**
     * True after an above or below placement, false after a centred one; it decides whether the
     * arrow is visible.
     */
    private boolean arrowBelow;
    /**
     * Moves the arrow toward the anchor on both sides: it is subtracted from the arrow's top when
     * the overlay is below and added when above. It is read only at the next layout.
     */
    private int arrowOffset;
    private Point anchorOffset = new Point(0, 0);
    private OverlayBase.Placement placement = OverlayBase.Placement.BOTTOM;
    /**
     * Applied as the arrow's colour filter during each above or below placement, so a new colour
     * shows only after the next layout.
     */
    private int arrowColor = -16777216;
    private final ImageView arrowView;
    /**
     * Target rectangle for the arrow, in the same coordinates as `getAnchorRect()`, filled by the
     * `place*` methods.
     */
    private final Rect arrowBounds;
    private final int topMargin;
    private final int bottomMargin;
    private final int sideMargin;
    private final int arrowSize;

    public OverlayBase(HostActivity act, ViewGroup parent, BaseActivityView container) {
        super(act, parent, container);
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(container, "container");
        arrowView = new ImageView(act);
        arrowBounds = new Rect();
        // Margins and arrow size are converted from dp once, at construction.
        topMargin = MathUtilsKt.dpToPx(30);
        bottomMargin = MathUtilsKt.dpToPx(30);
        sideMargin = MathUtilsKt.dpToPx(10);
        arrowSize = MathUtilsKt.dpToPx(10);
        // The arrow is a child of the background; bringing the container to front afterwards makes
        // the content draw over the arrow where they overlap.
        getBackground().addView(arrowView);
        arrowView.setLayoutParams(new RelativeLayout.LayoutParams(arrowSize, arrowSize));
        getBackground().bringChildToFront(container);
    }

    public static final ImageView access$getArrowView$p(OverlayBase overlay) {
        return overlay.arrowView;
    }

    /**
     * Example with a 20-pixel arrow and an anchor whose bottom is at 300: the overlay top becomes
     * 310 and the arrow spans 290–310, straddling the gap. The arrow stays on the anchor's centre
     * X even when clamping shifts the overlay sideways.
     */
    private final void placeBelow(Rect anchor, Rect screen) {
        int ax = anchor.centerX();
        getAnchorRect().left = ax - getOverlayWidth() / 2;
        getAnchorRect().right = getOverlayWidth() / 2 + ax;
        clampHorizontally(getAnchorRect(), screen, anchor);
        getAnchorRect().top = anchor.bottom + arrowSize / 2;
        getAnchorRect().bottom = getAnchorRect().top + getOverlayHeight();
        arrowBelow = true;
        arrowView.setImageDrawable(AppContext.instance.getTabIcons().getArrowDown());
        arrowView.setColorFilter(arrowColor);
        int top = getAnchorRect().top;
        int size = arrowSize;
        int ay = top - size / 2;
        Rect bounds = this.arrowBounds;
        bounds.left = ax - size / 2;
        bounds.right = ax + size / 2;
        int arrowTop = ay - size / 2;
        int offset = arrowOffset;
        bounds.top = arrowTop + -offset;
        bounds.bottom = ay + size / 2 + -offset;
    }

    /**
     * Used when the overlay fits on neither side. The arrow rectangle is still centred, but
     * `arrowBelow` false keeps the arrow hidden.
     */
    private final void placeCentered(Rect screen) {
        int cx = screen.centerX();
        int cy = screen.centerY();
        getAnchorRect().left = cx - getOverlayWidth() / 2;
        getAnchorRect().right = getOverlayWidth() / 2 + cx;
        getAnchorRect().top = cy - getOverlayHeight() / 2;
        getAnchorRect().bottom = getOverlayHeight() / 2 + cy;
        arrowBelow = false;
        Rect bounds = this.arrowBounds;
        int size = arrowSize;
        bounds.left = cx - size / 2;
        bounds.right = cx + size / 2;
        bounds.top = cy - size / 2;
        bounds.bottom = cy + size / 2;
    }

    /**
     * Mirror of `placeBelow`. With a 20-pixel arrow and an anchor top of 300, the overlay bottom
     * is 290 and the arrow spans 290–310.
     */
    private final void placeAbove(Rect anchor, Rect screen) {
        int ax = anchor.centerX();
        getAnchorRect().left = ax - getOverlayWidth() / 2;
        getAnchorRect().right = getOverlayWidth() / 2 + ax;
        clampHorizontally(getAnchorRect(), screen, anchor);
        getAnchorRect().bottom = anchor.top - arrowSize / 2;
        getAnchorRect().top = getAnchorRect().bottom - getOverlayHeight();
        arrowBelow = true;
        arrowView.setImageDrawable(AppContext.instance.getTabIcons().getArrowUp());
        arrowView.setColorFilter(arrowColor);
        int bottom = getAnchorRect().bottom;
        int size = arrowSize;
        int ay = bottom + size / 2;
        Rect bounds = this.arrowBounds;
        bounds.left = ax - size / 2;
        bounds.right = ax + size / 2;
        int arrowTop = ay - size / 2;
        int offset = arrowOffset;
        bounds.top = arrowTop + offset;
        bounds.bottom = ay + size / 2 + offset;
    }

    // On wide screens an anchor near an edge aligns the overlay with that side of the anchor;
    // then the overlay is kept inside the screen margins.
    private final void clampHorizontally(Rect rect, Rect screen, Rect anchor) {
        boolean wide = AppContext.instance.getSettings().isWiderThanTall();
        int margin = 0;
        if (wide) {
            // Example: on a 1000-pixel-wide screen the threshold is 400. An anchor centred at 300
            // aligns left edges, one centred at 700 (beyond 600) aligns right edges, and one at
            // 500 leaves the rectangle unchanged.
            double sideThreshold = screen.width() * 0.4;
            int overflow;
            if (anchor.centerX() < sideThreshold) {
                overflow = anchor.left - rect.left;
            } else if (!(anchor.centerX() > screen.right - sideThreshold)) {
                overflow = 0;
            } else {
                overflow = anchor.right - rect.right;
            }
            rect.left += overflow;
            rect.right += overflow;
        }
        int d = sideMargin;
        int left = rect.left;
        int screenLeft = screen.left;
        // Only one edge is corrected. A left overflow shifts the rectangle right by the gap;
        // otherwise a right overflow shifts it left. Width is preserved in both cases.
        if (left < screenLeft + d) {
            margin = screenLeft + d - left;
        } else {
            int right = rect.right;
            int screenRight = screen.right;
            if (right > screenRight - d) {
                margin = screenRight - d - right;
            }
        }
        rect.left = left + margin;
        rect.right += margin;
    }

    public final void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
    }

    // The player's panels name the arrow's color (matching the panel's tint) so.
    public final void setAccentColor(int color) {
        setArrowColor(color);
    }

    public final void setBorderColor(int color) {
        setArrowColor(color);
    }

    public final void setFrameColor(int color) {
        setArrowColor(color);
    }

    /**
     * Read during placement, so it needs a following `updateLayout` to take effect.
     */
    public final void setArrowOffset(int arrowOffset) {
        this.arrowOffset = arrowOffset;
    }

    /**
     * Consulted only when the overlay fits both above and below the anchor.
     */
    public final void setPlacement(OverlayBase.Placement placement) {
        Intrinsics.checkNotNullParameter(placement, "<set-?>");
        this.placement = placement;
    }

    @Override
    public void animateVisibility(boolean enter) {
        // Visibility 0 is VISIBLE and 4 is INVISIBLE; a centred overlay keeps its arrow hidden.
        arrowView.setVisibility(arrowBelow ? 0 : 4);
        if (enter) {
            // Starting rectangles are measured from the views' current on-screen positions
            // relative to the window, so the animation starts from wherever they are now.
            Rect screen = ViewUtils.getWindowRect(getParentView());
            Rect current = ViewUtils.getRectRelativeTo(getContentView(), screen);
            Rect target = getAnchorRect();
            Rect arrowCurrent = ViewUtils.getRectRelativeTo(arrowView, screen);
            Rect arrowTarget = this.arrowBounds;
            Rect result = new Rect();
            Rect arrowResult = new Rect();
            getContentView().startAnimation(new TextAnimation(0.3F, new OverlayBase$animateVisibility$1(result, current, target, this, arrowResult, arrowCurrent, arrowTarget), null, null, 12,
                    null));
        } else if (getAnchorView() != null) {
            ViewUtils.placeAt(getContentView(), getAnchorRect());
            ViewUtils.placeAt(arrowView, this.arrowBounds);
        }
    }

    // Uses the configured side when the overlay fits on both sides of the anchor,
    // otherwise the side that fits, or the screen center when neither does.
    @Override
    public void updateLayout() {
        View anchorView = getAnchorView();
        // The overlay is visible only while it has an anchor view.
        MathUtilsKt.setVisible(this, anchorView != null);
        if (getAnchorView() != null) {
            Rect screen = ViewUtils.getWindowRect(getParentView());
            Rect anchor = getAnchorBounds();
            Intrinsics.checkNotNull(anchor);
            Rect wRect = ViewUtils.getRectRelativeTo(getParentView(), screen);
            // Example: an overlay 200 pixels high with a 60-pixel top margin fits above only if
            // `anchor.top` exceeds 260. Below, the free space under the anchor within the parent's
            // rectangle must exceed 200 plus the bottom margin.
            boolean fitsAbove = anchor.top > getOverlayHeight() + topMargin;
            boolean fitsBelow = wRect.bottom - anchor.bottom > getOverlayHeight() + bottomMargin;
            if (fitsAbove && fitsBelow) {
                OverlayBase.Placement placement = this.placement;
                // TOP returns after placing above. BOTTOM breaks out so the shared `placeBelow`
                // call at the end runs. The enum has only these two values.
                switch (placement) {
                    case TOP:
                        placeAbove(anchor, wRect);
                        return;
                    case BOTTOM:
                        break;
                    default:
                        return;
                }
            } else {
                if (fitsAbove) {
                    placeAbove(anchor, wRect);
                    return;
                }
                // Reaching past this check means only the space below fits, which falls through to
                // `placeBelow`.
                if (!fitsBelow) {
                    placeCentered(wRect);
                    return;
                }
            }
            placeBelow(anchor, wRect);
        }
    }

    @Override
    public void animateOut(Function1 onUpdate, Function0 onEnd) {
        // `dx` and `dy` are the offset from the anchor's centre to the arrow's centre. Translating
        // by their negatives puts the arrow's centre on the anchor.
        Rect anchor = getAnchorBounds();
        if (anchor != null) {
            int dx = arrowBounds.centerX() - anchor.centerX();
            int dy = arrowBounds.centerY() - anchor.centerY();
            final class ArrowCollapse extends Lambda implements Function1 {
                ArrowCollapse() {
                    super(1);
                }

                public final void update(float fraction) {
                    View view = OverlayBase.access$getArrowView$p(OverlayBase.this);
                    float startX = -(float) dx;
                    // Scale runs from 1 at fraction 0 to 0 at fraction 1. Translation is
                    // interpolated between the anchor-centred offset and 0 by the same remaining
                    // amount, so the arrow shrinks back into the anchor.
                    float remaining = 1 - fraction;
                    view.setTranslationX(MathUtilsKt.lerp(startX, 0.0F, remaining));
                    OverlayBase.access$getArrowView$p(OverlayBase.this).setTranslationY(MathUtilsKt.lerp(-(float) dy, 0.0F, remaining));
                    OverlayBase.access$getArrowView$p(OverlayBase.this).setScaleX(remaining);
                    OverlayBase.access$getArrowView$p(OverlayBase.this).setScaleY(remaining);
                    // The caller's update listener, if any, still sees every frame after the arrow
                    // is adjusted.
                    Function1 listener = onUpdate;
                    if (listener != null) {
                        listener.invoke(fraction);
                    }
                }

                @Override
                public Object invoke(Object o) {
                    update(((Number) o).floatValue());
                    return Unit.INSTANCE;
                }
            }
            super.animateOut(new ArrowCollapse(), new OverlayBase$animateOut$2(onEnd));
        } else {
            // Without an anchor there is nothing to animate toward. The sheet hides at once,
            // `onEnd` runs synchronously, and `onUpdate` is never called.
            hide();
            if (onEnd != null) {
                onEnd.invoke();
            }
        }
    }

    @Override
    public void showFrom(View sender, Function1 onUpdate, Function0 onEnd) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        // The anchor must be set before `updateLayout`, which reads it to choose the side and fill
        // the target rectangles.
        setAnchorView(sender);
        updateLayout();
        // The arrow is placed at its final bounds first, because the grow animation is expressed
        // as translation and scale relative to that position.
        ViewUtils.placeAt(arrowView, arrowBounds);
        Rect anchor = getAnchorBounds();
        Intrinsics.checkNotNull(anchor);
        // Stores the offset from the anchor's centre to the overlay's centre; `getAnchorBounds` is
        // non-null here because the sender was just set as anchor.
        getCenterOffset().x = getAnchorRect().centerX() - anchor.centerX();
        getCenterOffset().y = getAnchorRect().centerY() - anchor.centerY();
        int dx = arrowBounds.centerX() - anchor.centerX();
        int dy = arrowBounds.centerY() - anchor.centerY();
        final class ArrowExpand extends Lambda implements Function1 {
            ArrowExpand() {
                super(1);
            }

            public final void update(float fraction) {
                // Mirror of the collapse: at fraction 0 the arrow is scaled to 0 at the anchor's
                // centre, and at 1 it sits full-size at its bounds.
                OverlayBase.access$getArrowView$p(OverlayBase.this).setTranslationX(MathUtilsKt.lerp(-(float) dx, 0.0F, fraction));
                OverlayBase.access$getArrowView$p(OverlayBase.this).setTranslationY(MathUtilsKt.lerp(-(float) dy, 0.0F, fraction));
                OverlayBase.access$getArrowView$p(OverlayBase.this).setScaleX(fraction);
                OverlayBase.access$getArrowView$p(OverlayBase.this).setScaleY(fraction);
                Function1 listener = onUpdate;
                if (listener != null) {
                    listener.invoke(fraction);
                }
            }

            @Override
            public Object invoke(Object o) {
                update(((Number) o).floatValue());
                return Unit.INSTANCE;
            }
        }
        super.showFrom(sender, new ArrowExpand(), new OverlayBase$showFrom$2(onEnd));
    }

    /**
     * Preferred side of the anchor, used only when both sides have room.
     */
    public enum Placement {
        TOP,
        BOTTOM
    }
}
