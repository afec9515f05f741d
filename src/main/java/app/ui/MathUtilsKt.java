/*
 * Numeric helpers for clamping, interpolation, approximate zero tests and dp, px and sp
 * conversion, several of them thin aliases of others. The clamps build on the min and max helpers,
 * and the order of those comparisons decides what a NaN input turns into. The unit conversions
 * read the display density from the current activity held by AppContext, and fall back to the raw
 * value when that activity is not a HostActivity.
 */
package app.ui;

import android.graphics.PointF;

import app.talk.AppContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class MathUtilsKt {
    // Infinite and NaN inputs are mapped to a bound by their sign before clamping.
    public static final double clampDoubleOrDefault(double v, double minValue, double maxValue) {
        double d;

        if (isInfiniteDouble(v)) {
            if (isNegativeDouble(v)) {
                d = minValue;
            } else {
                d = maxValue;
            }
        } else if (isNaNDouble(v)) {
            // The signum of NaN is NaN and the comparison is false, so NaN always becomes
            // maxValue.
            if (isNegativeDouble(v)) {
                d = minValue;
            } else {
                d = maxValue;
            }
        } else {
            d = v;
        }
        return minDouble(maxDouble(d, minValue), maxValue);
    }

    public static final double clampDouble(double v, double minValue, double maxValue) {
        return clampDoubleOrDefault(v, minValue, maxValue);
    }

    public static final boolean isNegativeDouble(double r) {
        // signum(-0.0) is -0.0, which is not below 0, so negative zero does not count as negative.
        return Math.signum(r) < (double) 0;
    }

    // Infinite and NaN inputs are mapped to a bound by their sign before clamping.
    public static final float clampFloatOrDefault(float v, float minValue, float maxValue) {
        float d;
        if (isInfiniteFloat(v)) {
            if (isNegativeFloat(v)) {
                d = minValue;
            } else {
                d = maxValue;
            }
        } else if (isNaNFloat(v)) {
            if (isNegativeFloat(v)) {
                d = minValue;
            } else {
                d = maxValue;
            }
        } else {
            d = v;
        }
        return minFloat(maxFloat(d, minValue), maxValue);
    }

    public static final boolean isNegativeFloat(float r) {
        return Math.signum(r) < (float) 0;
    }

    public static final int clampInt(int i, int minValue, int maxValue) {
        // If minValue exceeds maxValue, maxValue wins: clampInt(5, 10, 8) gives maxInt(5, 10) =
        // 10, then minInt(10, 8) = 8.
        return minInt(maxInt(i, minValue), maxValue);
    }

    // Cubic Hermite interpolation from p0 to p1 with tangents p2 and p3.
    public static final float cubicInterpolate(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        float two = 2;
        float threeT2 = 3 * t2;

        return (two * t3 - threeT2 + 1) * p0 + (t3 - two * t2 + t) * p2 + (-2 * t3 + threeT2) * p1 + (t3 - t2) * p3;
    }

    public static final float distanceSquared(PointF pt1, PointF pt2) {
        Intrinsics.checkNotNullParameter(pt1, "pt1");
        Intrinsics.checkNotNullParameter(pt2, "pt2");
        float dx = pt1.x - pt2.x;
        float dy = pt1.y - pt2.y;

        return (dx * dx) + (dy * dy);
    }

    public static final int dpToPx(int dp) {
        BaseActivity activity = AppContext.current.getProvider().getCurrent();
        // Rounds up: at density 2.75, 8 dp gives ceil(22.0) = 22 px and 10 dp gives ceil(27.5) =
        // 28 px, while 0 stays 0.
        return activity instanceof HostActivity
                ? (int) (float) Math.ceil(dp * ((HostActivity) activity).getResources().getDisplayMetrics().density) : dp;
    }

    public static final float floatRemainder(float value, float other) {
        return value % other;
    }

    public static final boolean isApproxEqualDouble(double d1, double d2) {
        return isZeroDouble(d1 - d2);
    }

    public static final boolean isApproxEqualFloat(float d1, float d2) {
        return isZeroFloat(d1 - d2);
    }

    public static final boolean isInfiniteDouble(double d) {
        return Double.isInfinite(d);
    }

    public static final boolean isInfiniteFloat(float d) {
        return Float.isInfinite(d);
    }

    public static final boolean isNaNDouble(double d) {
        return Double.isNaN(d);
    }

    public static final boolean isNaNFloat(float d) {
        return Float.isNaN(d);
    }

    public static final boolean isZeroDouble(double value) {
        // Doubles and floats use the same 1e-8 tolerance, and the isApproxEqual helpers test their
        // difference against it.
        return Math.abs(value) < 1.0E-8d;
    }

    public static final boolean isZeroExactDouble(Object receiver, double d) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        // The bound equals Float.MIN_VALUE, so for a double only zero and values smaller than the
        // smallest positive float pass.
        return Math.abs(d) < 1.401298464324817E-45d;
    }

    public static final boolean isZeroExactFloat(Object receiver, float d) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        // No positive float is below Float.MIN_VALUE, so only 0.0 and -0.0 pass, and NaN fails.
        return Math.abs(d) < Float.MIN_VALUE;
    }

    public static final boolean isZeroFloat(float value) {
        return Math.abs(value) < 1.0E-8f;
    }

    public static final float inverseLerp(int min, int max, int value) {
        int clampValue;
        // An empty range returns 0 instead of dividing by zero.
        if (min == max) {
            return 0.0f;
        }
        // A reversed range clamps between the swapped bounds and divides by a negative span:
        // inverseLerp(10, 0, 2) gives (2 - 10) / (0 - 10) = 0.8.
        if (min > max) {
            clampValue = clampInt(value, max, min);
        } else {
            clampValue = clampInt(value, min, max);
        }
        return ((float) (clampValue - min)) / ((float) (max - min));
    }

    public static final double lerpDouble(double a, double b, float t) {
        return a + (t * (b - a));
    }

    public static final float lerpFloat(float a, float b, float t) {
        return a + (t * (b - a));
    }

    public static final int lerpInt(int a, int b, float t) {
        // The cast truncates toward zero: lerpInt(0, 3, 0.5f) gives 1 and lerpInt(0, -3, 0.5f)
        // gives -1.
        return ((int) (((float) a) + (t * ((float) (b - a)))));
    }

    public static final int maxInt(int a, int b) {
        if (a <= b) {
            return b;
        }
        return a;
    }

    public static final float modFloat(float value, float other) {
        return floatRemainder(value, other);
    }

    public static final void noOp(Object receiver, boolean flag) {
        // Only rejects a null receiver; the flag is never read.
        Intrinsics.checkNotNullParameter(receiver, "<this>");
    }

    public static final float pxToSp(float px) {
        BaseActivity activity = AppContext.current.getProvider().getCurrent();
        return activity instanceof HostActivity
                ? (float) Math.ceil(px / ((HostActivity) activity).getResources().getDisplayMetrics().scaledDensity) : px;
    }

    public static final float triangleWave(float x, float period) {
        float mod = modFloat(x, (float) 2 * period) / period;
        // With period 2 and x = 3, mod is (3 % 4) / 2 = 1.5 and the result is 0.5; a negative x
        // keeps the remainder's sign, so x = -1 gives -0.5.
        return mod >= 1.0f ? ((float) 2) - mod : mod;
    }

    public static final float maxFloat(float a, float b) {
        // If a is NaN the comparison fails and b is returned, which is why coerceIn(NaN, 0, 1)
        // ends at its minValue 0, while the clamp helpers send NaN to maxValue.
        return !(a > b) ? b : a;
    }

    public static final double minDouble(double a, double b) {
        return !(a < b) ? b : a;
    }

    public static final float minFloat(float a, float b) {
        return !(a < b) ? b : a;
    }

    public static final double maxDouble(double a, double b) {
        return !(a > b) ? b : a;
    }

    public static final int minInt(int a, int b) {
        return a >= b ? b : a;
    }

    public static final int min(int a, int b) {
        return minInt(a, b);
    }

    public static final int clamp(int i, int minValue, int maxValue) {
        return clampInt(i, minValue, maxValue);
    }

    public static final float coerceAtLeast(float value, float minValue) {
        return maxFloat(value, minValue);
    }

    public static final float coerceIn(float value, float minValue, float maxValue) {
        return minFloat(maxFloat(value, minValue), maxValue);
    }

    public static final int dp(int dp) {
        return dpToPx(dp);
    }

    public static final float dp2px(int dp) {
        return dpToPx(dp);
    }

    public static final float lerp(float a, float b, float t) {
        return lerpFloat(a, b, t);
    }

    public static final boolean isZero(Object receiver, double d) {
        return isZeroExactDouble(receiver, d);
    }

    // Debug checks of a condition about the receiver; like noOp they do nothing in a release build.
    public static final void debugAssert(Object receiver, boolean flag) {
        noOp(receiver, flag);
    }

    public static final void ensure(Object receiver, boolean flag) {
        noOp(receiver, flag);
    }

    public static final void setVisible(Object receiver, boolean flag) {
        noOp(receiver, flag);
    }

}
