/*
 * Shadows TabHost and TabSpec without adding methods of their own, so every call reaches the
 * framework's real code instead of a Robolectric replacement.
 */
package com.pelnenix.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their real code: Robolectric's legacy shadow adds no tab
 * indicators and finds no TabWidget outside an activity's own layout. Registered for every test in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
