/*
 * Abstract fragment base; subclasses implement updateTheme to recolour their own views.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.support.v4.app.Fragment;

/**
 * A fragment that re-themes its views from its activity's colours.
 */
public abstract class ThemeUpdateableFragment extends Fragment {

    protected abstract void updateTheme();
}
