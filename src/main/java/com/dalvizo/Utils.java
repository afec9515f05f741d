/*
 * Static helpers for logging, checks, enabling a fragment's view and dp conversion; the class
 * holds no state and cannot be instantiated.
 */
package com.dalvizo;

import android.util.Log;

import java.util.Arrays;

/** Small helpers of the older pages. */
public final class Utils {
    private Utils() {
    }

    /** Debug log line tagged with the caller's class; an array message is logged element by element. */
    public static void log(Object owner, Object message) {
        // Arrays.deepToString also spells out nested arrays, so {"a", {1, 2}} logs as [a, [1, 2]];
        // any other value, null included, goes through String.valueOf.
        String text = message instanceof Object[] ? Arrays.deepToString((Object[]) message) : String.valueOf(message);
        // A null owner falls back to the fixed tag "TalkDict", as the assertion message does.
        Log.d(owner == null ? "TalkDict" : owner.getClass().getSimpleName(), text);
    }

    /** Stops with an error naming the caller's class when a condition the caller relies on is false. */
    public static void assertTrue(Object owner, boolean condition) {
        if (!condition) {
            throw new AssertionError("Assertion failed in " + (owner == null ? "TalkDict" : owner.getClass().getSimpleName()));
        }
    }

    /** Lets the page's content take touches only while there is content to show. */
    public static void setContentAvailable(androidx.fragment.app.Fragment fragment, boolean available) {
        // getView is null before the fragment's view exists or after it is destroyed, and then the
        // call does nothing.
        android.view.View view = fragment.getView();
        if (view != null) {
            view.setEnabled(available);
        }
    }

    /** Converts density-independent pixels to pixels of the current display. */
    public static int dp(int value) {
        // The rounding of the result is whatever dpToPx does.
        return app.ui.MathUtilsKt.dpToPx(value);
    }
}
