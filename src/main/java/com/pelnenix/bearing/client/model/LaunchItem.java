/*
 * Launcher entry model whose accessors read the url, app_url and locked columns of its stored row.
 */
package com.pelnenix.bearing.client.model;

/**
 * An item of the event guide's launcher: its URL, the app URL it was configured with, and whether
 * it is locked.
 */
public class LaunchItem extends SyncObject implements INavigable {

    @Override
    public String getUrl() {
        return values.getAsString("url");
    }

    public String getAppUrl() {
        return values.getAsString("app_url");
    }

    public boolean isLocked() {
        // locked is an integer column: null or 0 means unlocked, any other value locked.
        Integer locked = values.getAsInteger("locked");
        return locked != null && locked != 0;
    }
}
