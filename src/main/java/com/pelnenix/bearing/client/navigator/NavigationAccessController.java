package com.pelnenix.bearing.client.navigator;

import android.database.Cursor;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * What the user may reach in the selected event.
 */
public class NavigationAccessController {

    /** Whether the signed-in user is one of the selected event's attendees. */
    public static boolean isUserOnAttendeeList() {
        String ident = User.getInstance().getIdent();
        if (ident == null) {
            return false;
        }
        Cursor cursor = StorageManager.getInstance().getDatabase(DBContext.DBContextType.EVENT).getDatabase()
                .rawQuery("SELECT 1 FROM attendees WHERE ident = ?", new String[]{ident});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
