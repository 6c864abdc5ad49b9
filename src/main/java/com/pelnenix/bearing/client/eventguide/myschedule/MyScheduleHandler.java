/*
 * Adds and removes schedule entries as locally stored items keyed by table name and oid, and
 * decides whether an item can be checked in. The check-in answer comes first from a stored
 * SharedItem for the item, then from the activity's times against the device clock.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.EntityItem;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.socialsharing.SharedItem;

import java.util.Date;

/**
 * The user's schedule and check-ins.
 */
public class MyScheduleHandler {

    public static boolean addToSchedule(Activity activity) {
        // Always stores under the activities table; the result is whatever storeFor returns.
        return new ScheduleItem().storeFor("activities", activity.getOid());
    }

    /** False when the item was not on the schedule. */
    public static boolean removeFromSchedule(String tableName, String oid) {
        return EntityItem.remove(ScheduleItem.class, tableName, oid);
    }

    /**
     * CHECKED_IN once the user checked in; CHECK_IN while the activity runs (from its start to
     * its end); NO_AVAILABLE_ACTION otherwise.
     */
    public AvailableAction getNextAvailableCheckinUserAction(String tableName, String oid) {
        // A check-in is the only share an item has.
        if (EntityItem.forEntity(SharedItem.class, tableName, oid) != null) {
            return AvailableAction.CHECKED_IN;
        }
        // The activity is looked up by oid alone; tableName only serves the shared item lookup
        // above.
        Activity activity = SyncObject.findFirstByOid(Activity.class, oid);
        Date now = new Date();
        // Both bounds are inclusive and both times must be present: for a session from 10:00 to
        // 11:00, 11:00 gives CHECK_IN and 11:01 gives NO_AVAILABLE_ACTION.
        if (activity != null && activity.getStartDatetime() != null && activity.getEndDatetime() != null
                && !now.before(activity.getStartDatetime()) && !now.after(activity.getEndDatetime())) {
            return AvailableAction.CHECK_IN;
        }
        return AvailableAction.NO_AVAILABLE_ACTION;
    }
}
