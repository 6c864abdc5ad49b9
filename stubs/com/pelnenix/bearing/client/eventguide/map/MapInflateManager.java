package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;

import com.pelnenix.bearing.client.model.Event;

/**
 * Stand-in for the maps component (maps are not rebuilt): keeps which event's map was unpacked last.
 */
public class MapInflateManager {

    private static MapInflateManager instance;
    private String unpackedEventOid;

    public static synchronized MapInflateManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapInflateManager();
        }
        return instance;
    }

    public void startMapUnpack() {
        unpackedEventOid = Event.getSelectedEventOid();
    }

    public String getUnpackedEventOid() {
        return unpackedEventOid;
    }
}
