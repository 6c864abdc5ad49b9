/*
 * Turns colour text into an ARGB int, and judges whether a colour is dark enough to need white
 * text on it.
 */
package com.pelnenix.util;

import android.graphics.Color;

/**
 * Colors given as text ("#RRGGBB", "RRGGBB" or "r,g,b") and their brightness.
 */
public class RGBColor {

    public static int colorFromString(String value) {
        String text = value.trim();
        // Text such as "255, 0, 0" takes this branch; fewer than three parts, or a part that is
        // not a number, throws an exception.
        if (text.contains(",")) {
            String[] parts = text.split(",");
            return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(text.startsWith("#") ? text : "#" + text);
    }

    /** Whether white text reads better on the color than black (perceived brightness under half). */
    public static boolean isDark(int color) {
        // The channels are weighted 0.299, 0.587 and 0.114; for example, pure red gives 0.299 and
        // counts as dark, while yellow gives 0.886 and counts as light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }
}
