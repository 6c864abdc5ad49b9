/*
 * Lists where a tracked action happened; toString returns the value sent, such as "detail" or
 * "event_guide", not the constant's name.
 */
package com.pelnenix.util.analytics;

/**
 * Where a tracked action happened; toString() is the value sent under TrackedParameterType.ACTION_CONTEXT.
 */
public enum TrackedParameterContext {
    ACTION_CONTEXT_DETAIL("detail"),
    ACTION_CONTEXT_EVENT_GUIDE("event_guide");

    private final String value;

    TrackedParameterContext(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
