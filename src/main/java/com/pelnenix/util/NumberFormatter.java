/*
 * Formats numbers for display with the US locale fixed, so 4 reads "4.0" and the decimal point
 * never becomes a comma.
 */
package com.pelnenix.util;

import java.util.Locale;

/**
 * Numbers as the screens show them.
 */
public class NumberFormatter {

    /** One decimal, e.g. "3.5". */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
