/*
 * Static helpers that mutate an Android `Rect` in place: blending two rectangles by a fraction,
 * shifting a rectangle into another's coordinate space, and recentring a rectangle while keeping
 * its size.
 */
package app.ui;

import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

public abstract class RectInterpolator {
    /**
     * Writes each edge separately into the receiver; the sources are only read, so the receiver
     * may be reused across frames.
     */
    public static final void lerpRect(Rect $this$lerp, Rect t0, Rect t1, float t) {
        Intrinsics.checkNotNullParameter($this$lerp, "<this>");
        Intrinsics.checkNotNullParameter(t0, "t0");
        Intrinsics.checkNotNullParameter(t1, "t1");
        $this$lerp.left = MathUtilsKt.lerpInt(t0.left, t1.left, t);
        $this$lerp.top = MathUtilsKt.lerpInt(t0.top, t1.top, t);
        $this$lerp.right = MathUtilsKt.lerpInt(t0.right, t1.right, t);
        $this$lerp.bottom = MathUtilsKt.lerpInt(t0.bottom, t1.bottom, t);
    }

    /** lerpRect under the name the word buttons use. */
    public static final void interpolate(Rect out, Rect t0, Rect t1, float t) {
        lerpRect(out, t0, t1, t);
    }

    /**
     * Mutates and returns the receiver. For example, (110, 220, 150, 260) relative to a rectangle
     * whose origin is (100, 200) becomes (10, 20, 50, 60).
     */
    public static final Rect makeRelative(Rect $this$makeRelative, Rect rtp) {
        Intrinsics.checkNotNullParameter($this$makeRelative, "<this>");
        Intrinsics.checkNotNullParameter(rtp, "rtp");
        $this$makeRelative.left -= rtp.left;
        $this$makeRelative.right -= rtp.left;
        $this$makeRelative.top -= rtp.top;
        $this$makeRelative.bottom -= rtp.top;
        return $this$makeRelative;
    }

    public static final void centerAt(Rect $this$centerAt, int cx, int cy) {
        Intrinsics.checkNotNullParameter($this$centerAt, "<this>");
        int w = $this$centerAt.width();
        int h = $this$centerAt.height();
        // Half-sizes use integer division, so odd sizes lose a pixel: a width of 41 gives a half
        // of 20 and a new width of 40.
        int hw = w / 2;
        $this$centerAt.left = cx - hw;
        $this$centerAt.right = cx + hw;
        int hh = h / 2;
        $this$centerAt.top = cy - hh;
        $this$centerAt.bottom = cy + hh;
    }
}
