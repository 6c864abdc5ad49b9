/*
 * Decides whether a session's survey banner should show, based on the session end time and on a
 * dismissal record kept by AlertBannerManager. Both shouldDisplay and dismiss use the same key,
 * built from the event and session oids.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import java.util.Date;

/**
 * Alert banner for post-session surveys, shown once the session has ended until dismissed.
 */
public class SurveyAlertBanner implements AlertBanner {

    private final AlertBannerManager manager;

    private final String eventOid;
    private final String sessionOid;
    private final Date endDateTime;

    public SurveyAlertBanner(String eventOid, String sessionOid, Date endDateTime, AlertBannerManager manager) {
        this.eventOid = eventOid;
        this.sessionOid = sessionOid;
        this.manager = manager;
        this.endDateTime = endDateTime;
    }

    @Override
    public boolean shouldDisplay() {
        // A null manager means the banner never shows. The checks run left to right, so the
        // dismissal lookup is skipped before the session ends.
        return this.manager != null &&
               isPostSession() &&
               !this.manager.hasBeenDismissed(generateUniqueId());
    }

    private boolean isPostSession() {
        // The banner qualifies from the exact end millisecond onward, in device clock time.
        return System.currentTimeMillis() >= endDateTime.getTime();
    }

    @Override
    public void dismiss() {
        // Writes the same key that shouldDisplay looks up through hasBeenDismissed.
        this.manager.setDismissed(generateUniqueId());
    }

    private String generateUniqueId() {
        // "%1s" sets a minimum width of 1, so the oids are not padded. The oids "e1" and "s9" give
        // "e1/s9/surveys".
        return String.format("%1s/%2s/surveys", eventOid, sessionOid);
    }

}
