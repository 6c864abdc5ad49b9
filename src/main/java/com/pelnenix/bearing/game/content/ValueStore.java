/*
 * Holds one ContentValues set for a game row and reads single values from it by key.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentValues;

/**
 * The stored values of one game row.
 */
public class ValueStore {

    /**
     * Starts empty, so reads before setValues return null.
     */
    private ContentValues values = new ContentValues();

    /**
     * Replaces the whole set; the map passed in is kept, not copied.
     */
    public void setValues(ContentValues values) {
        this.values = values;
    }

    /**
     * Null when the key is absent.
     */
    public String getAsString(String key) {
        return values.getAsString(key);
    }

    /**
     * Null when the key is absent or its value is not an integer.
     */
    public Integer getAsInteger(String key) {
        return values.getAsInteger(key);
    }
}
