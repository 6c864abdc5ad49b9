/*
 * Callback contracts for the navigation drawer, plus a static open that hands the URL to Navigator
 * without a launch item and passes the ready callback through.
 */
package com.pelnenix.bearing.client.navigator;

import android.content.Context;

import com.pelnenix.bearing.client.model.LaunchItem;

/**
 * Navigation from the drawer.
 */
public class DrawerNavigationHelper {

    public interface OnNavigationReadyCallback {
        void onNavigationReady();
    }

    public interface NavigationDrawerCallbacks {
        void navigateToLaunchItem(String url, LaunchItem launchItem);

        void navigateToLaunchItem(String url, LaunchItem launchItem, OnNavigationReadyCallback callback);
    }

    public static void open(String url, Context context, OnNavigationReadyCallback callback) {
        // The callback runs as soon as startActivity returns, through Navigator's openUrl that
        // takes a launch item.
        Navigator.getInstance().openUrl(url, context, null, callback);
    }
}
