/*
 * Stores a per-banner dismissal flag in private preferences through the application context, so a
 * dismissal outlasts the screen and the process.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Remembers which banners the user dismissed (the "alert_banners" preferences, by banner id).
 */
public class AlertBannerManager {

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("alert_banners", Context.MODE_PRIVATE);
    }

    public boolean hasBeenDismissed(String bannerId) {
        // A banner id that was never dismissed reads as false.
        return preferences().getBoolean(bannerId, false);
    }

    public void setDismissed(String bannerId) {
        // commit writes synchronously; flags are only ever set here, never cleared.
        preferences().edit().putBoolean(bannerId, true).commit();
    }
}
