/*
 * Callbacks for bottom button clicks and the remindable state.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.view.View;

public interface SessionDetailMainCallback {
    void bottomButtonClicked(View view, int position);
    void setRemindable();
}
