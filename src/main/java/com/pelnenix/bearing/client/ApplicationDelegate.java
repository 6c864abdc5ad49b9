/*
 * Application subclass that keeps the application context in a static field from onCreate and
 * answers static lookups from it: the build environment read from a string resource, and a tablet
 * check.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.bearing.R;

import java.util.Locale;

/**
 * The application: holds the application context for the code that has none at hand, and the
 * environment the app was built for (R.string.cc_environment).
 */
public class ApplicationDelegate extends Application {

    public enum Environment {
        PRODUCTION,
        STAGING
    }

    /**
     * Set in onCreate; every static getter here reads it, so none may run before the Application
     * is created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DebugApplicationSettings.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static Environment getEnvironment() {
        // The resource is upper-cased with Locale.US, so "staging" maps to STAGING; any other text
        // makes valueOf throw IllegalArgumentException.
        return Environment.valueOf(context.getString(R.string.cc_environment).toUpperCase(Locale.US));
    }

    public static boolean isTablet() {
        // Tablet means a smallest width of at least 600dp: 600 is a tablet, 599 is not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
