/*
 * Entity-linked rating whose value lives in the integer rating column, set with setValue and
 * stored by save.
 */
package com.pelnenix.bearing.client.model;

/**
 * The user's rating (1 to 5) of an entity.
 */
public class Rating extends EntityItem {

    public int getValue() {
        return values.getAsInteger("rating");
    }

    public void setValue(int rating) {
        values.put("rating", rating);
    }
}
