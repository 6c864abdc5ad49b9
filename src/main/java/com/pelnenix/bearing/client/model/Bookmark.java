/*
 * Keeps bookmarks as local entity items and mirrors creations and deletions to the hub for
 * signed-in users. The local change comes first and decides the result; the hub request follows
 * with no listeners, so its failure does not undo the local change.
 */
package com.pelnenix.bearing.client.model;

import com.android.volley.Request;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.net.HubRequest;

/**
 * A bookmark of an entity; a signed-in user's bookmarks are also kept by the hub.
 */
public class Bookmark extends EntityItem {

    public static boolean isBookmarked(String tableName, String oid) {
        return forEntity(Bookmark.class, tableName, oid) != null;
    }

    /** Stores the bookmark and sends it to the hub; false when it was stored already. */
    public static boolean createBookmarkAndSync(String tableName, String oid) {
        if (!new Bookmark().storeFor(tableName, oid)) {
            return false;
        }
        if (AuthenticationHelper.isAuthenticated()) {
            // An anonymous user's bookmarks stay local only.
            HubRequest.send(Request.Method.POST, "/bookmarks", HubRequest.json("bookmark",
                    HubRequest.json("entity_table_name", tableName, "entity_oid", oid)), null, null);
        }
        return true;
    }

    /** Removes the bookmark here and at the hub; false when there was none. */
    public static boolean deleteBookmarkAndSync(String tableName, String oid) {
        if (!remove(Bookmark.class, tableName, oid)) {
            return false;
        }
        if (AuthenticationHelper.isAuthenticated()) {
            // The path names the entity, such as /bookmarks/activities/a1 for table activities and
            // oid a1.
            HubRequest.send(Request.Method.DELETE, "/bookmarks/" + tableName + "/" + oid, null, null, null);
        }
        return true;
    }
}
