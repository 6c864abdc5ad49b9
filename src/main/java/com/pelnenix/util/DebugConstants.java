/*
 * Build-time switches for extra debug behaviour in the event guide, messaging and sync; all three
 * are off.
 */
package com.pelnenix.util;

public class DebugConstants {
    public static final boolean DEBUG_EVENT_GUIDE = false;
    public static final boolean DEBUG_MESSAGING = false;
    public static final boolean DEBUG_SYNC = false;
}
