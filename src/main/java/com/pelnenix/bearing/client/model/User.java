/*
 * User model in the app database; getInstance reads whichever row the users table holds, and the
 * getters read its columns.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import java.util.List;

/**
 * The app's user: the one row of the app database's users table, stored when the user signs in;
 * empty while nobody is signed in.
 */
@DBContext(DBContext.DBContextType.APP)
public class User extends SyncObject {

    public static User getInstance() {
        List<User> users = find(User.class, null, null, null);
        // With no row, an unsaved User with empty values is returned, so getIdent gives null.
        return users.isEmpty() ? new User() : users.get(0);
    }

    public String getIdent() {
        return values.getAsString("ident");
    }

    public String displayName() {
        String first = values.getAsString("first_name");
        String last = values.getAsString("last_name");
        // Missing names count as empty and the result is trimmed, so a first name alone comes back
        // without a trailing space and no names give "".
        return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
    }

    /** The user's icon, or null when the user has none. */
    public ILoadable getUserIcon() {
        final String url = values.getAsString("icon_url");
        // The anonymous ILoadable captures the URL as read now, so later changes to icon_url do
        // not affect it.
        return url == null ? null : new ILoadable() {
            @Override
            public String getLoadableUrl() {
                return url;
            }
        };
    }
}
