/*
 * Converts between epoch-millisecond longs and java.util.Date; getDate forwards to toDate, and
 * toMillis reverses the conversion.
 */
package app.ui;

import java.util.Date;

public final class TimeUtilKt {
    public static final Date toDate(long j) {
        Date date = new Date();
        date.setTime(j);
        return date;
    }

    public static final Date getDate(long j) {
        return toDate(j);
    }

    public static final long toMillis(Date date) {
        return date.getTime();
    }
}
