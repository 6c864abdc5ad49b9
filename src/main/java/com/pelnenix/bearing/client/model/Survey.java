/*
 * Survey rows linked to an activity by activity_oid; getSurveyType returns raw text, to be
 * compared with a SurveyType's name() or passed to valueOf.
 */
package com.pelnenix.bearing.client.model;

import java.util.List;

/**
 * A survey or poll of a session; survey_type holds the SurveyType's name.
 */
public class Survey extends SyncObject {

    public enum SurveyType {
        SURVEY,
        POLLING
    }

    public static List<Survey> forActivity(String activityOid) {
        // Sorted by name; the list is empty when the activity has no surveys.
        return find(Survey.class, "activity_oid = ?", new String[]{activityOid}, "name");
    }

    public String getName() {
        return values.getAsString("name");
    }

    public String getSurveyType() {
        return values.getAsString("survey_type");
    }
}
