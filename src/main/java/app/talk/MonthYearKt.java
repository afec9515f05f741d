/*
 * Formats a number of epoch milliseconds, truncated to a long, as an English month abbreviation
 * and four-digit year, using the default time zone.
 */
package app.talk;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class MonthYearKt {
    public static final String formatMonthYear(Number number) {
        long time = number.longValue();
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        CharSequence format = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(cal.getTime());
        return format.toString();
    }
}
