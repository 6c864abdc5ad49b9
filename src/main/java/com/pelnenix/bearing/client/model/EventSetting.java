/*
 * Key/value settings kept in the event_settings table of the selected event's database, which
 * applies because the class has no DBContext. Reads go through find, while writes and deletes use
 * the database directly by table name.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import java.util.List;

/**
 * A named setting of the selected event, kept as text in its database.
 */
public class EventSetting extends SyncObject {

    /**
     * Null both when no row has the name and when the stored value is null.
     */
    public static String settingValueForName(String name) {
        List<EventSetting> found = find(EventSetting.class, "name = ?", new String[]{name}, null);
        return found.isEmpty() ? null : found.get(0).values.getAsString("value");
    }

    /**
     * Stores the value's text (a JSON array's JSON) under the name, replacing the stored value.
     */
    public static void saveSettingValueForName(Object value, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // toString() is stored, so a number or JSON array is kept as text and comes back from
        // settingValueForName as a String.
        values.put("value", value != null ? value.toString() : null);
        database(EventSetting.class).replace(getTableName(EventSetting.class), null, values);
    }

    public static void deleteSettingForName(String name) {
        database(EventSetting.class).delete(getTableName(EventSetting.class), "name = ?", new String[]{name});
    }
}
