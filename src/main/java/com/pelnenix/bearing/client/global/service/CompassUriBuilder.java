/*
 * Wraps Uri.Builder to build screen URLs from a string, or hub REST URLs for the selected event,
 * with chainable query parameter and access token steps. The host constants back the base URL
 * getters. toString builds from the current state, so appends made after it take effect on the
 * next call.
 */
package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;

/**
 * Builds the app's URLs: nx:// screen URLs and the hub's REST URLs for the selected event.
 */
public class CompassUriBuilder {

    public static final String HUB_URL = "hub.vendor.example";
    public static final String ACCOUNTS_URL = "accounts.vendor.example";
    public static final String EVENT_CENTER_URL = "eventcenter.vendor.example";
    public static final String EVENT_GUIDE_URL = "guide.vendor.example";

    /**
     * Each path holds one %s that the UrlType constructor fills with the selected event's oid.
     */
    public enum UrlType {
        V3_ATTENDEE_LIST_URL("/api/v3/events/%s/attendees"),
        V3_ATTENDEE_DIRECTORY_URL("/api/v3/events/%s/attendee_directory");

        private final String path;

        UrlType(String path) {
            this.path = path;
        }
    }

    private final Uri.Builder builder;
    /**
     * False only from the UrlType constructor when no event is selected.
     */
    private final boolean initialized;

    public CompassUriBuilder() {
        builder = new Uri.Builder();
        initialized = true;
    }

    public CompassUriBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
        initialized = true;
    }

    /**
     * A hub URL of the selected event; not initialized while no event is selected.
     */
    public CompassUriBuilder(UrlType type) {
        String eventOid = Event.getSelectedEventOid();
        initialized = eventOid != null;
        // For V3_ATTENDEE_LIST_URL and event oid e1 this gives https, the hub host, then
        // /api/v3/events/e1/attendees; with no selected event String.format writes the text null
        // into the path and isInitialized returns false.
        builder = Uri.parse("https://" + getHubBaseUrl() + String.format(type.path, eventOid)).buildUpon();
    }

    public static String getHubBaseUrl() {
        return HUB_URL;
    }

    public static String getAccountAuthBaseUrl() {
        return ACCOUNTS_URL;
    }

    public static String getEventCenterBaseUrl() {
        return EVENT_CENTER_URL;
    }

    public static String getOnlineEventGuideBaseUrl() {
        return EVENT_GUIDE_URL;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public CompassUriBuilder encodedPath(String path) {
        // Replaces the whole path with the given, already encoded one.
        builder.encodedPath(path);
        return this;
    }

    public CompassUriBuilder appendQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    public CompassUriBuilder appendAccessToken() {
        if (AuthenticationHelper.isAuthenticated()) {
            // A signed-out user gets no token parameter and the URL is otherwise unchanged.
            builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
