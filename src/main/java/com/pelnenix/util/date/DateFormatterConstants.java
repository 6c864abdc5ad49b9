/*
 * Holds the shared UTC zone and the REST datetime pattern; the trailing Z is a quoted literal, not
 * a parsed offset.
 */
package com.pelnenix.util.date;

import java.util.TimeZone;

public class DateFormatterConstants {
    public static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");
    public static final String REST_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
}
