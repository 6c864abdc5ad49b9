/*
 * Turns an HTML string into styled text in a TextView and makes its links respond to taps.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Shows a description written in HTML with its links (web and nx:// ones) tappable.
 */
public class NXLinkify {

    public static void setDescription(String description, TextView textView, Context context) {
        // Html.fromHtml turns tags into spans, anchors included.
        textView.setText(Html.fromHtml(description));
        // Without this movement method the links would be drawn but taps on them would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
