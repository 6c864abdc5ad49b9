/*
 * Presenter rows of the selected event's database, each tied to an activity by activity_oid.
 * forActivity lists them sorted by position, and the getters read single columns of each row.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A person presenting a session, in the session's order.
 */
public class Presenter extends SyncObject {

    public static List<Presenter> forActivity(String activityOid) {
        // Sorted by the position column ascending; an activity with no presenters gives an empty
        // list.
        return find(Presenter.class, "activity_oid = ?", new String[]{activityOid}, "position");
    }

    public String getPersonOid() {
        return values.getAsString("person_oid");
    }

    public String getAvatarUrl() {
        return values.getAsString("avatar_url");
    }

    public String getDisplayName() {
        return values.getAsString("display_name");
    }

    public String getRole() {
        return values.getAsString("role");
    }

    /** "Title, Company", or whichever of the two is given. */
    public String getTitleAndCompany() {
        List<String> parts = new ArrayList<String>();
        // Empty or missing parts are skipped so no stray comma appears: title "CTO" with no
        // company gives "CTO", both give "CTO, Lab", and neither gives an empty string.
        for (String part : new String[]{values.getAsString("title"), values.getAsString("company")}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }
}
