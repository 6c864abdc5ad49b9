/*
 * Wraps android.util.Log so every line reads "method: message" under the given tag, at verbose,
 * debug, warning or error level.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Logs with the calling class's tag and the method that logs.
 */
public class CCLogger {

    public static void verbose(String tag, String method, String message) {
        Log.v(tag, method + ": " + message);
    }

    /**
     * Logs only the method name, with no separator.
     */
    public static void log(String tag, String method) {
        Log.d(tag, method);
    }

    public static void log(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    /**
     * Passing the Throwable lets Log append its stack trace after the message.
     */
    public static void error(String tag, String method, String message, Throwable e) {
        Log.e(tag, method + ": " + message, e);
    }
}
