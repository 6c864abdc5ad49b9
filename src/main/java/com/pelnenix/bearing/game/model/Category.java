/*
 * A game category's uid and name, with a loader that turns a cursor of categories into a list.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One achievement category of the game.
 */
public class Category {

    private String uid;
    private String name;

    public Category(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /**
     * One category for each row of a cursor that projects uid and name, in the cursor's order.
     */
    public static List<Category> loadForAchievementsList(Cursor cursor) {
        // An empty cursor gives an empty list.
        List<Category> categories = new ArrayList<Category>();
        // Starts before the first row whatever the cursor's position, and leaves it after the
        // last; the caller still owns and closes the cursor.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks either
            // column.
            categories.add(new Category(cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name"))));
        }
        return categories;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
