/*
 * Exposes a stored session's columns from the inherited values, turning millisecond columns into
 * Dates and finding subsessions through parent_activity_oid.
 */
package com.pelnenix.bearing.client.model;

import java.util.Date;
import java.util.List;

/**
 * A session of the selected event; a subsession names its parent in parent_activity_oid. Times
 * are stored in milliseconds.
 */
public class Activity extends SyncObject {

    public String getName() {
        return values.getAsString("name");
    }

    public String getDescription() {
        return values.getAsString("description");
    }

    public String getParentActivityOid() {
        return values.getAsString("parent_activity_oid");
    }

    public Date getStartDatetime() {
        return date("start_datetime");
    }

    public Date getEndDatetime() {
        return date("end_datetime");
    }

    /** The subsessions of this session, by start time. */
    public List<Activity> getSubsessions() {
        // Matches activities whose parent_activity_oid is this session's oid, ordered by the
        // start_datetime column.
        return find(Activity.class, "parent_activity_oid = ?", new String[]{getOid()}, "start_datetime");
    }

    private Date date(String column) {
        // A missing column gives null here, so the Date is null rather than the epoch.
        Long millis = values.getAsLong(column);
        return millis != null ? new Date(millis) : null;
    }
}
