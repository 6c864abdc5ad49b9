/*
 * Reads and writes boolean preferences in one private shared preferences file reached through the
 * application context.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The user's preferences: one-time flags per event, and the screenshot mode.
 */
public class PreferencesHelper {

    public static final String HAS_USER_CHECKED_IN_ONCE = "has_user_checked_in_once";
    public static final String SCREENSHOT_MODE = "screenshot_mode";

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanUserOneTimePreferenceForEvent(String eventOid, String key) {
        // The key is the event oid, a dot and the key, such as e1.has_user_checked_in_once, so
        // each event keeps its own flag; an unset flag reads false.
        return preferences().getBoolean(eventOid + "." + key, false);
    }

    public static void setBooleanUserOneTimePreferenceForEvent(String eventOid, String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is dropped.
        preferences().edit().putBoolean(eventOid + "." + key, value).commit();
    }

    public static boolean getIsScreenshotMode() {
        return preferences().getBoolean(SCREENSHOT_MODE, false);
    }
}
