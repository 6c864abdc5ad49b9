/*
 * Holds the share kinds items allow, of which check-in is the only one.
 */
package com.pelnenix.bearing.client.model;

/**
 * What the guide's items share: the kinds of sharing an item allows.
 */
public class CompassItem {

    public enum ShareType {
        CHECKIN
    }
}
