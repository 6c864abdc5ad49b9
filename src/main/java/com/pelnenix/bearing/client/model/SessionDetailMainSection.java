/*
 * View model for a session's detail page that wraps an Activity, the table name the session came
 * from and a page callback. Plain fields are read from the activity's values on each call.
 * Schedule, bookmark and reminder states query the database each time, so they reflect changes
 * made after construction.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.detail.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.util.date.DateUtility;

/**
 * The main section of a session's detail page: the session's own data and the user's current
 * schedule, bookmark and reminder states, read when asked.
 */
public class SessionDetailMainSection {

    private final Activity activity;
    /**
     * Used as entity_table_name for the bookmark and reminder lookups; the schedule check does not
     * use it.
     */
    private final String tableName;
    private final SessionDetailMainCallback callback;

    public SessionDetailMainSection(Activity activity, String tableName, SessionDetailMainCallback callback) {
        this.activity = activity;
        this.tableName = tableName;
        this.callback = callback;
    }

    private String value(String column) {
        return activity.getValues().getAsString(column);
    }

    public String getOid() {
        return activity.getOid();
    }

    public String getTableName() {
        return tableName;
    }

    public String getSessionName() {
        return activity.getName();
    }

    public String getImageUrl() {
        return value("image_url");
    }

    public String getLocationName() {
        return value("location_name");
    }

    public String getLocationOid() {
        return value("location_oid");
    }

    public String getTrackName() {
        return value("track_name");
    }

    public String getTrackColor() {
        return value("track_color");
    }

    public String getCodeName() {
        return value("code");
    }

    public boolean isSubsession() {
        // A session counts as a subsession when its parent oid is non-empty.
        return !TextUtils.isEmpty(getParentOid());
    }

    public String getParentOid() {
        return activity.getParentActivityOid();
    }

    public String getParentName() {
        // Null when there is no parent oid or no stored parent activity, since findFirstByOid
        // returns null for a null oid without querying.
        Activity parent = SyncObject.findFirstByOid(Activity.class, getParentOid());
        return parent != null ? parent.getName() : null;
    }

    /** Start and end in the event's time zone. */
    public String getTime() {
        // The selected event's zone is read anew on each call, so the text follows a change of
        // selected event.
        return DateUtility.formatDisplayableStartAndEndDate(activity.getStartDatetime(), activity.getEndDatetime(),
                Event.getSelectedEventTimeZone(), true);
    }

    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    /** A session without a start time can't be scheduled. */
    public AvailableAction getAvailableScheduleAction() {
        // Checked first, so a session without a start time offers no action even when a schedule
        // item for it exists.
        if (activity.getStartDatetime() == null) {
            return AvailableAction.NO_AVAILABLE_ACTION;
        }
        // The schedule state is matched by oid alone, unlike isBookmarked and hasReminder.
        return ScheduleItem.isScheduleItem(getOid()) ? AvailableAction.REMOVE_FROM_SCHEDULE : AvailableAction.ADD_TO_SCHEDULE;
    }

    public boolean isBookmarked() {
        return Bookmark.isBookmarked(tableName, getOid());
    }

    public boolean hasReminder() {
        // Any Reminder row for this table name and oid counts, whatever it holds.
        return EntityItem.forEntity(Reminder.class, tableName, getOid()) != null;
    }
}
