/*
 * Names the tracked actions; toString returns the lower-case value sent, such as "checked_in", not
 * the constant's name.
 */
package com.pelnenix.util.analytics;

/**
 * Tracked user actions; toString() is the value sent under TrackedParameterType.ACTION.
 */
public enum TrackedActionType {
    EVENT_CHECKED_IN("checked_in");

    private final String value;

    TrackedActionType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
