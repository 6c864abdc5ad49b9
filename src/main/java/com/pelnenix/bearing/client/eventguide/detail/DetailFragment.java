/*
 * Base fragment for detail pages that handles the bottom bar's add and bookmark buttons and the
 * reminder toggle. A subclass must set tableName and item before any button is handled, and
 * implements setupScheduleButtonVisibility, which every action calls afterwards to redraw. For
 * items in a subsession group, SubsessionHelper.showSubsessionDialog receives a mode number and
 * two runnables: the third argument acts on the whole group, the fourth on this item only.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EntityItem;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.DebugConstants;

/**
 * A detail page of a stored item, with the button bar's schedule, bookmark and reminder actions.
 * For a session of a group (a session with subsessions, or a subsession) the user picks the full
 * session or this one only.
 */
public abstract class DetailFragment extends Fragment implements SessionDetailMainCallback {

    static final boolean DEBUG = DebugConstants.DEBUG_EVENT_GUIDE;
    static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Table of item, passed with item's oid to the schedule, bookmark, reminder and removal calls.
     */
    String tableName;
    /**
     * Null until the subclass loads it; bottomButtonClicked and setRemindable dereference it.
     */
    SyncObject item;

    /** Shows the item's current schedule, bookmark and reminder states. */
    abstract void setupScheduleButtonVisibility();

    /** Position 1 is the add button, 2 the bookmark button. */
    @Override
    public void bottomButtonClicked(View view, int position) {
        // True for a session that has subsessions or is one; only then is the user asked to choose
        // between group and single.
        boolean group = SubsessionHelper.hasSubsessions(item) || SubsessionHelper.isSubsession(item);
        if (position == 1) {
            // The scheduled state is looked up by oid alone, while removal also takes tableName.
            boolean scheduled = ScheduleItem.isScheduleItem(item.getOid());
            if (group && scheduled) {
                // The group branches do not redraw here; the redraw is left to the runnable chosen
                // in the dialog.
                unschedule(item);
            } else if (group) {
                schedule(item);
            } else {
                if (scheduled) {
                    MyScheduleHandler.removeFromSchedule(tableName, item.getOid());
                } else {
                    // The cast requires item to be an Activity for an unscheduled item outside a
                    // group.
                    MyScheduleHandler.addToSchedule((Activity) item);
                }
                setupScheduleButtonVisibility();
            }
        } else if (position == 2) {
            // Read once at tap time and captured by both lambdas, so the dialog's choice acts on
            // the state before the dialog opened.
            final boolean bookmarked = Bookmark.isBookmarked(tableName, item.getOid());
            Runnable single = () -> {
                if (bookmarked) {
                    SubsessionHelper.unBookmarkSingle(tableName, item.getOid());
                } else {
                    SubsessionHelper.bookmarkSingle(tableName, item.getOid());
                }
                setupScheduleButtonVisibility();
            };
            if (group) {
                // Mode 2 when the item is already bookmarked, 0 otherwise.
                SubsessionHelper.showSubsessionDialog(bookmarked ? 2 : 0, getActivity(), () -> {
                    if (bookmarked) {
                        SubsessionHelper.unBookmarkGroup(item);
                    } else {
                        SubsessionHelper.bookmarkGroup(item);
                    }
                    setupScheduleButtonVisibility();
                }, single);
            } else {
                // Outside a group the single action runs at once, with no dialog.
                single.run();
            }
        }
    }

    /**
     * The add button of a session of a group: the dialog schedules the full session
     * (ScheduleGroupRunnable) or this session only.
     */
    void schedule(final SyncObject item) {
        // Mode 1; the single choice casts item to Activity before scheduling it.
        SubsessionHelper.showSubsessionDialog(1, getActivity(), new ScheduleGroupRunnable(this, item), () -> {
            SubsessionHelper.scheduleSingle((Activity) item);
            setupScheduleButtonVisibility();
        });
    }

    /**
     * The added button of a session of a group: the dialog removes the full session
     * (UnscheduleGroupRunnable) or this session only from the schedule.
     */
    void unschedule(final SyncObject item) {
        // Mode 3; the single choice removes only this item from the schedule.
        SubsessionHelper.showSubsessionDialog(3, getActivity(), new UnscheduleGroupRunnable(this, item), () -> {
            MyScheduleHandler.removeFromSchedule(tableName, item.getOid());
            setupScheduleButtonVisibility();
        });
    }

    /** Sets a reminder for the item, or removes the one set. */
    @Override
    public void setRemindable() {
        // Toggle: remove returning true means a reminder existed and is now gone; on false a new
        // Reminder is stored for the item.
        if (!EntityItem.remove(Reminder.class, tableName, item.getOid())) {
            new Reminder().storeFor(tableName, item.getOid());
        }
        setupScheduleButtonVisibility();
    }
}
