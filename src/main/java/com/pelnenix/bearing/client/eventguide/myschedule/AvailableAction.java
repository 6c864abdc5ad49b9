/*
 * Lists the states an item's next user action can take, from check-in to none.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

/**
 * What the user can do next with an item: check in, or add it to or remove it from the schedule.
 */
public enum AvailableAction {
    CHECK_IN,
    CHECKED_IN,
    ADD_TO_SCHEDULE,
    REMOVE_FROM_SCHEDULE,
    NO_AVAILABLE_ACTION
}
