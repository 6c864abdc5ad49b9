/*
 * Entity-linked note whose own field is the text column; setText changes only the in-memory row
 * until save.
 */
package com.pelnenix.bearing.client.model;

/**
 * The user's note about an entity.
 */
public class Note extends EntityItem {

    public String getText() {
        return values.getAsString("text");
    }

    public void setText(String text) {
        values.put("text", text);
    }
}
