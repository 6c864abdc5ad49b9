/*
 * Keeps one user rating per entity, found by table name and oid, in local storage and posts every
 * saved value to the hub. Each method looks the stored rating up anew, so results follow the
 * latest save.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import com.android.volley.Request;
import com.pelnenix.bearing.client.eventguide.detail.net.HubRequest;
import com.pelnenix.bearing.client.model.EntityItem;
import com.pelnenix.bearing.client.model.Rating;

/**
 * The user's rating of one entity: stored here and sent to the hub, which averages the ratings.
 */
public class RatingManager {

    private final String tableName;
    private final String oid;

    public RatingManager(String tableName, String oid) {
        this.tableName = tableName;
        this.oid = oid;
    }

    private Rating stored() {
        return EntityItem.forEntity(Rating.class, tableName, oid);
    }

    public boolean hasRating() {
        return stored() != null;
    }

    /** The user's rating, 0 when none. */
    public int getRating() {
        Rating rating = stored();
        // A stored rating of 0 also reads as 0; hasRating tells the two apart.
        return rating != null ? rating.getValue() : 0;
    }

    /** Stores the rating, replacing the user's earlier one (also at the hub, by its oid). */
    public void saveRating(int value) {
        Rating rating = stored();
        if (rating == null) {
            rating = new Rating();
            // Only a rating not stored yet is bound to the entity; an existing one is updated in
            // place, so one entity keeps one rating.
            rating.storeFor(tableName, oid);
        }
        rating.setValue(value);
        rating.save();
        // The request carries the local rating's oid and has no listeners, so a failed post leaves
        // the local value saved and is not retried.
        HubRequest.send(Request.Method.POST, "/ratings", HubRequest.json("rating", HubRequest.json("oid", rating.getOid(),
                "entity_table_name", tableName, "entity_oid", oid, "value", value)), null, null);
    }
}
