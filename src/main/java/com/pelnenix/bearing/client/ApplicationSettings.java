/*
 * Reads boolean feature flags from the private application_settings preferences through the
 * application context.
 */
package com.pelnenix.bearing.client;

import android.content.Context;

/**
 * The app's feature flags, kept in the "application_settings" preferences under the feature's
 * name.
 */
public class ApplicationSettings {

    public static final String PREFERENCES = "application_settings";

    public static boolean isConfiguredFeatureEnabled(String feature) {
        // A flag that was never written reads as false.
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(feature, false);
    }

    /**
     * Only the stored flag is consulted; there is no other source.
     */
    public static boolean isFeatureEnabled(String feature) {
        return isConfiguredFeatureEnabled(feature);
    }
}
