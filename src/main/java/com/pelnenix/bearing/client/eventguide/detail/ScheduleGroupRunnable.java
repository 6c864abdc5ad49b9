/*
 * Runnable that adds an Activity's whole group (its parent and every subsession not yet scheduled)
 * to the schedule, then refreshes the fragment's schedule button.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

class ScheduleGroupRunnable implements Runnable {

    final DetailFragment fragment;
    final SyncObject item;

    ScheduleGroupRunnable(DetailFragment fragment, SyncObject item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        if (DetailFragment.DEBUG) {
            CCLogger.verbose(DetailFragment.TAG, "run: ", "all schedule");
        }
        // Items that are not Activities skip scheduling, but the button visibility is still
        // refreshed.
        if (item instanceof Activity) {
            SubsessionHelper.scheduleGroup(item);
        }
        fragment.setupScheduleButtonVisibility();
    }
}
