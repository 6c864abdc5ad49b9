package com.pelnenix.bearing.client.eventguide.detail;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * The added button of a session of a group: the dialog removes the full session
 * (UnscheduleGroupRunnable) or this session only from the schedule.
 */
class DetailFragment$4 {

    final DetailFragment this$0;

    DetailFragment$4(DetailFragment this$0) {
        this.this$0 = this$0;
    }

    void unschedule(final SyncObject item) {
        SubsessionHelper.showSubsessionDialog(3, this$0.getActivity(), new UnscheduleGroupRunnable(this, item), () -> {
            MyScheduleHandler.removeFromSchedule(this$0.tableName, item.getOid());
            this$0.setupScheduleButtonVisibility();
        });
    }
}
