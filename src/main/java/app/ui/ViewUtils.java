/*
 * Static helpers for Android views: window-coordinate frames, visibility, placement by
 * RelativeLayout margins, RecyclerView scroll and lock state, and a pulsing alpha effect. All
 * geometry starts from getWindowRect, which reads the position in the window and the measured
 * size; the frame, rect and relative-rect methods all end there, and the frame setters all end in
 * placeAt. Many methods are one-line aliases, so the behavior lives in a few bodies. activate
 * starts an animation that only clearAnimation stops, so deactivate must follow it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract and holding only static methods, so it is never instantiated.
 */
public abstract class ViewUtils {
    public static final Activity findActivity(View v) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Context c = v.getContext();
        // This walks down the wrapper chain to the first Activity, and returns null if the chain
        // ends first.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Maps pt from v's coordinates into other's. For example, v at screen (100,200), other at
     * (40,50) and pt (5,5) give (65,155).
     */
    public static final PointF getPointRelativeTo(View v, PointF pt, View other) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(pt, "pt");
        Intrinsics.checkNotNullParameter(other, "toView");
        int[] outLocation = new int[2];
        v.getLocationOnScreen(outLocation);
        int[] otherLocation = new int[2];
        other.getLocationOnScreen(otherLocation);
        int dx = outLocation[0] - otherLocation[0];
        int dy = outLocation[1] - otherLocation[1];
        return new PointF(pt.x + dx, pt.y + dy);
    }

    /**
     * Takes v's frame from getWindowRect, so the same measured-size rule applies, and hands it
     * with rtp to RectInterpolator.makeRelative.
     */
    public static final Rect getRectRelativeTo(View v, Rect rtp) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(rtp, "rtp");
        return RectInterpolator.makeRelative(getWindowRect(v), rtp);
    }

    /**
     * This uses the measured size, so the rect has zero width and height before v is measured.
     */
    public static final Rect getWindowRect(View v) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Rect rtRet = new Rect();
        int[] outLocation = new int[2];
        v.getLocationInWindow(outLocation);
        rtRet.left = outLocation[0];
        rtRet.top = outLocation[1];
        rtRet.right = rtRet.left + v.getMeasuredWidth();
        rtRet.bottom = rtRet.top + v.getMeasuredHeight();
        return rtRet;
    }

    public static final boolean isHidden(View v) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        // True for both INVISIBLE and GONE; false for a VISIBLE view even when a parent hides it
        // or it lies off screen.
        return v.getVisibility() != View.VISIBLE;
    }

    public static final boolean isShown(View v) {
        return !isHidden(v);
    }

    public static final void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static final void hide(View v) {
        // INVISIBLE keeps v's space in the layout, unlike GONE; isHidden reports either one as
        // hidden.
        v.setVisibility(View.INVISIBLE);
    }

    // The frame of v in window coordinates.
    public static final Rect getFrame(View v) {
        return getWindowRect(v);
    }

    /**
     * Like getFrame, this and the next two use getLocationInWindow, so they give window
     * coordinates, which differ from screen coordinates when the window does not start at the
     * screen's origin.
     */
    public static final Rect screenFrame(View v) {
        return getWindowRect(v);
    }

    public static final Rect screenRect(View v) {
        return getWindowRect(v);
    }

    public static final Rect displayRect(View v) {
        return getWindowRect(v);
    }

    /**
     * The part of v that is not clipped by its parents, in window coordinates; empty when v is not
     * visible at all.
     */
    public static final Rect visibleBounds(View v) {
        Rect r = new Rect();
        // getGlobalVisibleRect returns false when no part is visible, and the rect it filled may
        // still hold values then, so it is cleared.
        if (!v.getGlobalVisibleRect(r)) {
            r.setEmpty();
        }
        return r;
    }

    // The frame of v relative to the rect bounds (both in window coordinates).
    public static final Rect boundsIn(View v, Rect bounds) {
        return getRectRelativeTo(v, bounds);
    }

    public static final Rect frameRelativeTo(View v, Rect bounds) {
        return getRectRelativeTo(v, bounds);
    }

    public static final void setFrame(View v, Rect rt) {
        placeAt(v, rt);
    }

    public static final void layoutInRect(View v, Rect rt) {
        placeAt(v, rt);
    }

    // True when the list can't scroll further up.
    public static final boolean isAtTop(RecyclerView rv) {
        // A negative direction means upward; a list too short to scroll counts as being at the
        // top.
        return !rv.canScrollVertically(-1);
    }

    public static final boolean isScrolledToTop(RecyclerView rv) {
        return isAtTop(rv);
    }

    // A list whose layout is suppressed takes no touches of its own.
    public static final boolean isLocked(RecyclerView rv) {
        return rv.isLayoutSuppressed();
    }

    public static final boolean isTouchBlocked(RecyclerView rv) {
        return isLocked(rv);
    }

    public static final void placeAt(View v, Rect rt) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(rt, "rt");
        // The margins position v only when its parent is a RelativeLayout. Any previous layout
        // params are replaced.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rt.width(), rt.height());
        // For example, rt (10,20)-(110,70) gives a 100 by 50 view with left margin 10 and top
        // margin 20, offsets within the parent.
        lp.leftMargin = rt.left;
        lp.topMargin = rt.top;
        v.setLayoutParams(lp);
        v.requestLayout();
    }

    public static final void activate(final View v) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        // Clears any earlier pulse, so repeated calls restart it rather than stack.
        v.clearAnimation();
        ArrayList alphas = CollectionsKt.arrayListOf(0.5d, 1.0d, 0.5d);
        TextAnimation tv = new TextAnimation(1.5f, new Function1() {
            // Interpolates the alpha between the keyframe values for the given progress.
            public final void update(float time) {
                // With keyframes 0.5, 1.0, 0.5 there are 2 segments of 0.5 each. For example, time
                // 0.25 lies in segment 0 and gives lerp(0.5, 1.0, 0.5) = 0.75.
                int count = alphas.size() - 1;
                double delta = 1.0d / count;
                for (int i = 0; i < count; i++) {
                    // A time exactly on a boundary, such as 0.5, matches the lower segment first
                    // and gives 1.0; a time outside 0 to 1 matches no segment and leaves the alpha
                    // as it was.
                    if (time >= i * delta && time <= (i + 1) * delta) {
                        double a = ((Number) alphas.get(i)).doubleValue();
                        double b = ((Number) alphas.get(i + 1)).doubleValue();
                        v.setAlpha(MathUtilsKt.lerpFloat((float) a, (float) b, (float) ((time - i * delta) / delta)));
                        break;
                    }
                }
            }

            @Override
            public Object invoke(Object o) {
                update(((Number) o).floatValue());
                return Unit.INSTANCE;
            }
        }, NoOpAction.INSTANCE, null, 8, null);
        // -1 repeats the animation without end, until clearAnimation is called.
        tv.setRepeatCount(-1);
        v.startAnimation(tv);
    }

    /**
     * Undoes activate: it stops the animation and restores full opacity.
     */
    public static final void deactivate(View v) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        v.clearAnimation();
        // The pulse may stop at any alpha from 0.5 to 1, so opacity is set back explicitly.
        v.setAlpha(1.0f);
    }
}
