/*
 * Formats a count of seconds as minutes and seconds: 125 gives "2 min 5 sec", 60 gives "1 min" and
 * 5 gives "5 sec". Zero or any negative value yields an empty string. format is the same call.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public abstract class DurationFormatKt {
    public static final String format(int seconds) {
        return formatDuration(seconds);
    }

    public static final String formatDuration(int seconds) {
        int min = seconds / 60;
        int sec = seconds - min * 60;
        StringBuilder sb = new StringBuilder();
        if (min > 0) {
            sb.append(min + " min");
        }

        if (sec > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }

            sb.append(sec + " sec");
        }

        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
        return result;
    }
}
