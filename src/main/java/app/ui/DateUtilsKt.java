/*
 * Extension-style helpers for Date: conversion to and from JSON as epoch milliseconds,
 * locale-aware and yyyy-MM-dd formatting, parsing, day arithmetic and age checks against the
 * current clock. The JSON helpers store getTime() as a long, under "time" by default or under a
 * key the caller picks, and read a missing key back as 0. Display formatting takes its locale from
 * the current activity when that is a HostActivity, and uses US otherwise.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.talk.AppContext;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class DateUtilsKt {
    public static final int daysBetween(Date date, Date date2) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Intrinsics.checkNotNullParameter(date2, "d");
        Calendar.getInstance();
        // Integer division by 86,400,000 truncates toward zero, so 36 hours later gives 1 and 36
        // hours earlier gives -1. It counts whole 24-hour spans, not calendar-date changes.
        return (int) ((date2.getTime() - date.getTime()) / ((long) 86400000));
    }

    public static final Date dateFromJson(JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(jSONObject, "<this>");
        Date date = new Date();
        // A missing "time" key yields 0, the epoch start, rather than an error.
        date.setTime(jSONObject.optLong("time", 0));
        return date;
    }

    public static final Date dateFromJsonKey(JSONObject jSONObject, String str) {
        Intrinsics.checkNotNullParameter(jSONObject, "<this>");
        Intrinsics.checkNotNullParameter(str, "name");
        Date date = new Date();
        date.setTime(jSONObject.optLong(str, 0));
        return date;
    }

    public static final JSONObject dateToJson(Date date) {
        try {
            Intrinsics.checkNotNullParameter(date, "<this>");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("time", date.getTime());
            return jSONObject;
        } catch (Throwable throwable) {
            // JSONObject.put declares the checked JSONException, and it is rethrown unchanged so
            // callers need no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    public static final String formatLongDate(Date date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Locale locale = Locale.US;
        BaseActivity current = AppContext.instance.getActivityHolder().getCurrent();
        if (current instanceof HostActivity) {
            locale = ((HostActivity) current).getResources().getConfiguration().locale;
        }
        // Style 2 is DateFormat.MEDIUM, the abbreviated-month form.
        DateFormat dateInstance = DateFormat.getDateInstance(2, locale);
        return dateInstance.format(date).toString();
    }

    public static final String formatShortDate(Date date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Locale locale = Locale.US;
        BaseActivity current = AppContext.instance.getActivityHolder().getCurrent();
        if (current instanceof HostActivity) {
            locale = ((HostActivity) current).getResources().getConfiguration().locale;
        }
        // Style 1 is DateFormat.LONG, with the month spelled out.
        DateFormat dateInstance = DateFormat.getDateInstance(1, locale);
        return dateInstance.format(date).toString();
    }

    public static final String formatIsoDate(Date date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        // The fixed US locale keeps the digits and layout stable whatever the device locale. A new
        // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date).toString();
    }

    public static final Date parseIsoDate(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Finds the first digits-dash-digits-dash-digits run anywhere in the string, so
        // surrounding text is ignored and one-digit parts are accepted. Groups 1 to 3 are read as
        // year, month and day.
        MatchResult match = new Regex("([0-9]+)-([0-9]+)-([0-9]+)", RegexOption.IGNORE_CASE).find(str, 0);
        // The group list includes the whole match at index 0, so a successful match has four
        // entries. When nothing matches, the method returns null.
        if (match == null || match.getGroups().size() <= 3) {
            return null;
        }
        MatchGroup matchGroup = match.getGroups().get(1);
        Intrinsics.checkNotNull(matchGroup);
        int parseLeadingInt = StringUtilsKt.parseLeadingInt(StringsKt.substring(str, matchGroup.getRange()));
        MatchGroup matchGroup2 = match.getGroups().get(2);
        Intrinsics.checkNotNull(matchGroup2);
        int parseLeadingInt2 = StringUtilsKt.parseLeadingInt(StringsKt.substring(str, matchGroup2.getRange()));
        MatchGroup matchGroup3 = match.getGroups().get(3);
        Intrinsics.checkNotNull(matchGroup3);
        int parseLeadingInt3 = StringUtilsKt.parseLeadingInt(StringsKt.substring(str, matchGroup3.getRange()));
        Calendar instance = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one. The calendar starts from now, so
        // the returned Date keeps the current time of day. The lenient calendar rolls out-of-range
        // parts over, so month 13 becomes January of the next year.
        instance.set(parseLeadingInt, parseLeadingInt2 - 1, parseLeadingInt3);
        return instance.getTime();
    }

    public static final boolean isOlderThan(Date date, int i) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        // i is in seconds; the product is computed in long arithmetic.
        Date date2 = new Date(System.currentTimeMillis() - (((long) i) * 1000));
        // True when date is before the cutoff of now minus i seconds. For example, i = 60 asks
        // whether date is more than a minute old. A date exactly at the cutoff is neither older
        // nor newer.
        return date2.compareTo(date) > 0;
    }

    public static final boolean isNewerThan(Date date, int i) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Date date2 = new Date(System.currentTimeMillis() - (((long) i) * 1000));
        // The mirror of isOlderThan: true when date is after the cutoff, that is within the last i
        // seconds or in the future.
        return date2.compareTo(date) < 0;
    }

    public static final boolean isWithin(Date date, int i) {
        // isWithin and isWithinSeconds both just call isNewerThan, with i in seconds.
        return isNewerThan(date, i);
    }

    public static final boolean isWithinSeconds(Date date, int i) {
        return isNewerThan(date, i);
    }

    public static final Date fromJson(JSONObject jSONObject) {
        // Reads the default "time" key, the same as dateFromJson.
        return dateFromJson(jSONObject);
    }

    public static final JSONObject toJson(Date date) {
        return dateToJson(date);
    }

    public static final Date addDays(Date date, int i) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Field 5 is Calendar.DATE. add carries across month and year ends, and a negative i goes
        // back in time.
        instance.add(5, i);
        Date time = instance.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "cal.time");
        return time;
    }

    public static final void putDate(JSONObject jSONObject, String str, Date date) throws JSONException {
        Intrinsics.checkNotNullParameter(jSONObject, "<this>");
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(date, "value");
        // Stores milliseconds as a long under the given key, which dateFromJsonKey reads back with
        // the same key.
        jSONObject.put(str, date.getTime());
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
