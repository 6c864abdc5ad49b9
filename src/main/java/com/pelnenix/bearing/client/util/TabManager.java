/*
 * Takes two colours once, at construction, and applies them to every indicator of a TabWidget when
 * theme is called. Each indicator gets a selector background built by a ColorSetter from the bar
 * colour. If the indicator has a standard title view, the title gets the label colour from that
 * same ColorSetter.
 */
package com.pelnenix.bearing.client.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnenix.bearing.client.view.util.ColorSetter;

/**
 * Themes tab indicators with the action bar's colours: the bar's background, a pressed and focused
 * highlight, and the title in the action bar's title colour.
 */
public class TabManager {

    /**
     * The colour behind the tab strip, also the base from which each indicator's selector is
     * built.
     */
    private final int backgroundColor;
    /**
     * The label colour handed to each ColorSetter; titles read it back from there.
     */
    private final int titleColor;
    private final Resources resources;

    public TabManager(int backgroundColor, int titleColor, Resources resources) {
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.resources = resources;
    }

    /**
     * Run this again whenever tabs are added, because only the indicators present at the time of
     * the call are themed.
     */
    public void theme(TabWidget tabWidget) {
        // The indicators' own backgrounds are clear but for their highlight, so the bar shows through.
        tabWidget.setBackgroundColor(backgroundColor);
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View indicator = tabWidget.getChildTabViewAt(i);
            // A new ColorSetter for each indicator, so each one gets its own selector background.
            ColorSetter colorSetter = new ColorSetter();
            colorSetter.setBackgroundColor(backgroundColor);
            colorSetter.setIconLabelColor(titleColor);
            colorSetter.setSelectorBackground(indicator);
            // Indicators without a view with the android.R.id.title id (custom indicator views)
            // keep their background theming and skip the text colour.
            TextView title = (TextView) indicator.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(colorSetter.getIconLabelColor());
            }
        }
    }
}
