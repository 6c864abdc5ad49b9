/*
 * Access checks that compare the app-wide user with the selected event's attendee rows.
 */
package com.pelnenix.bearing.client.navigator;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/**
 * What the user may reach in the selected event.
 */
public class NavigationAccessController {

    /** Whether the signed-in user is one of the selected event's attendees. */
    public static boolean isUserOnAttendeeList() {
        String ident = User.getInstance().getIdent();
        // A user without an ident, which includes the case of nobody signed in, is never on the
        // list.
        return ident != null && !SyncObject.find(Attendee.class, "ident = ?", new String[]{ident}, null).isEmpty();
    }
}
