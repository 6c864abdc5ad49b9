/*
 * Opens a private preferences file once and exposes it through a public static field.
 */
package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings used outside production only, such as mocked responses keyed by their URL.
 */
public class DebugApplicationSettings {

    /**
     * Null until ApplicationDelegate.onCreate calls init.
     */
    public static SharedPreferences SHARED_PREFERENCES;

    static void init(Context context) {
        SHARED_PREFERENCES = context.getSharedPreferences("debug_application_settings", Context.MODE_PRIVATE);
    }
}
