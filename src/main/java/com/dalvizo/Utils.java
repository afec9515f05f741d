package com.dalvizo;

import android.util.Log;

import java.util.Arrays;

/** Small helpers of the older pages. */
public final class Utils {
    private Utils() {
    }

    /** Debug log line tagged with the caller's class; an array message is logged element by element. */
    public static void log(Object owner, Object message) {
        String text = message instanceof Object[] ? Arrays.deepToString((Object[]) message) : String.valueOf(message);
        Log.d(owner == null ? "TalkDict" : owner.getClass().getSimpleName(), text);
    }
}
