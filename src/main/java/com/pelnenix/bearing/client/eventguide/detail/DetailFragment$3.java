package com.pelnenix.bearing.client.eventguide.detail;

import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * The add button of a session of a group: the dialog schedules the full session
 * (ScheduleGroupRunnable) or this session only.
 */
class DetailFragment$3 {

    final DetailFragment this$0;

    DetailFragment$3(DetailFragment this$0) {
        this.this$0 = this$0;
    }

    void schedule(final SyncObject item) {
        SubsessionHelper.showSubsessionDialog(1, this$0.getActivity(), new ScheduleGroupRunnable(this, item), () -> {
            SubsessionHelper.scheduleSingle((Activity) item);
            this$0.setupScheduleButtonVisibility();
        });
    }
}
