package com.pelnenix.bearing.client.model;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * An event of the guide; the selected one is the event the app shows.
 */
public class Event {

    public static String getSelectedEventOid() {
        return ApplicationDelegate.getContext().getSharedPreferences("selected_event", Context.MODE_PRIVATE)
                .getString("oid", null);
    }

    public static void setSelectedEvent(String oid) {
        ApplicationDelegate.getContext().getSharedPreferences("selected_event", Context.MODE_PRIVATE)
                .edit().putString("oid", oid).commit();
    }
}
