/*
 * Builds a URI for one kind of stored entity of an event, so syncs and observers agree on the same
 * path.
 */
package com.pelnenix.bearing.client.util.db;

import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

/**
 * The URIs of an event's stored entities, content://AUTHORITY/event oid/entity: the syncs notify
 * changes on them, and content observers listen on them.
 */
public class EventContentProvider {

    /**
     * Separate from the app-database authority, so event-entity URIs never match app observers.
     */
    private static final String AUTHORITY = "com.pelnenix.appTNsKg3FqhT.event.provider";

    /**
     * Returns a builder rather than a Uri, so callers can append more path segments or query
     * parameters before build.
     */
    public static Uri.Builder buildEntityUri(Event event, String entity) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(event.getOid()).appendPath(entity);
    }
}
