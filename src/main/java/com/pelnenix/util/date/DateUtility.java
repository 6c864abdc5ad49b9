/*
 * Turns dates into text with a new US-locale SimpleDateFormat for each call, so callers share no
 * formatter state. REST texts are written in UTC and read in whatever zone the caller passes.
 * Display ranges are built from day and time patterns in the event's zone.
 */
package com.pelnenix.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for the REST URLs (UTC) and for display (in the event's time zone).
 */
public class DateUtility {

    /** Empty for no date. */
    public static String formatDatetimeForRESTURL(Date date) {
        return date == null ? "" : format(DateFormatterConstants.REST_DATETIME_FORMAT, DateFormatterConstants.UTC_TZ, date);
    }

    /** The date of a REST date text read in the time zone; null for no or another text. */
    public static Date parseDatetimeFromRESTURL(String text, TimeZone timeZone) {
        // The pattern's Z is a literal, so the given zone alone decides the instant; only UTC_TZ
        // reads back what formatDatetimeForRESTURL wrote.
        SimpleDateFormat format = new SimpleDateFormat(DateFormatterConstants.REST_DATETIME_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "Mon, Dec 15, 9:00 AM - 10:30 AM"; the day is left out when showDate is false, and the end's
     * day is shown when it ends on another day.
     */
    public static String formatDisplayableStartAndEndDate(Date start, Date end, TimeZone timeZone, boolean showDate) {
        if (start == null) {
            return "";
        }
        String time = "h:mm a";
        String day = "EEE, MMM d, ";
        String text = format(showDate ? day + time : time, timeZone, start);
        if (end != null) {
            // A range within one day reads "9:00 AM - 10:30 AM"; if the end falls on a later day
            // in this zone, its day is added even when showDate is false.
            text += " - " + format(sameDay(start, end, timeZone) ? time : day + time, timeZone, end);
        }
        return text;
    }

    private static boolean sameDay(Date first, Date second, TimeZone timeZone) {
        // Days are compared as yyyyMMdd text in the given zone, so the same two instants can fall
        // on one day in one zone and on two days in another.
        return format("yyyyMMdd", timeZone, first).equals(format("yyyyMMdd", timeZone, second));
    }

    private static String format(String pattern, TimeZone timeZone, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
