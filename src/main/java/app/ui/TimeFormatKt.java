/*
 * Formats a count of seconds as a clock-style duration or as an abbreviated month and year, both
 * in the US locale. The Number is truncated by longValue before the conversion to milliseconds, so
 * 2.9 counts as 2 seconds.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class TimeFormatKt {

    @NotNull
    public static final String formatDuration(@NotNull Number $this$formatDuration) {
        Intrinsics.checkNotNullParameter($this$formatDuration, "<this>");
        long seconds = $this$formatDuration.longValue();
        long secondsInMilli = seconds * 1000;
        // Hours appear only from 3600 seconds up: 125 gives 02:05 and 3725 gives 01:02:05,
        // assuming getDate gives the instant that many milliseconds after the epoch.
        DateFormat formatter = new SimpleDateFormat(seconds >= 3600L ? "HH:mm:ss" : "mm:ss", Locale.US);
        // GMT keeps the local zone offset out of the fields, so they show the elapsed time itself.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatted = formatter.format(TimeUtilKt.getDate(secondsInMilli));
        Intrinsics.checkNotNullExpressionValue(formatted, "s");
        return formatted;
    }

    @NotNull
    public static final String formatMonthYear(@NotNull Number $this$formatMonthYear) {
        Intrinsics.checkNotNullParameter($this$formatMonthYear, "<this>");
        long seconds = $this$formatMonthYear.longValue();
        long secondsInMilli = seconds * 1000;
        // No zone is set, so the month and year follow the device's default time zone, unlike
        // formatDuration.
        DateFormat formatter = new SimpleDateFormat("MMM yyyy", Locale.US);
        String formatted = formatter.format(TimeUtilKt.getDate(secondsInMilli));
        Intrinsics.checkNotNullExpressionValue(formatted, "s");
        return formatted;
    }

}
