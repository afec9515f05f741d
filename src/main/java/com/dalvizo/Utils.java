package com.dalvizo;

import android.util.Log;

/**
 * Small helpers of the older screens; callers add what they use.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Debug log: the messages joined by spaces, tagged with the caller's class name.
     */
    public static void log(Object caller, String... messages) {
        String tag = caller == null ? "TalkDict" : caller.getClass().getSimpleName();
        Log.d(tag, String.join(" ", messages));
    }
}
