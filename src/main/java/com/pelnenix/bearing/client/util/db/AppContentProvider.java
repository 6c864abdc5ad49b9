/*
 * Builds the content URI of an event in the app database, for content observers to register on.
 */
package com.pelnenix.bearing.client.util.db;

import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

/**
 * The content URIs of the app database's data; observers of an event's URI hear of changes to it.
 */
public class AppContentProvider {

    /**
     * Authority shared by every app-database URI, so observers of these URIs only match URIs built
     * with it.
     */
    public static final String AUTHORITY = "com.pelnenix.appTNsKg3FqhT.app.provider";

    public static Uri getEventUri(Event event) {
        return Uri.parse("content://" + AUTHORITY + "/events/" + event.getOid());
    }
}
