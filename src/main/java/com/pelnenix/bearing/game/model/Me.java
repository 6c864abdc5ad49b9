package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing information about the current player's leaderboard status.
 *
 */
public class Me extends LeaderboardPlayer {

    /**
     * Constructor which takes a collection of ContentValues entries.
     *
     * @param values The collection of values
     */
    public Me(ContentValues values) {
        super(values);
    }

    /**
     * Convenience method for parsing a JSONObject with 'me' data.
     *
     * @param json The data object
     * @return a collection of ContentValues
     */
    public static ContentValues parse(JSONObject json) throws JSONException {
        // Uses the same keys as LeaderboardPlayer.parse so the inherited getters read them.
        ContentValues values = new ContentValues(6);
        values.put("name", json.isNull("name") ? null : json.getString("name"));
        values.put("score", json.getInt("score"));
        values.put("avatar_url",   json.isNull("avatar_url") ? null : json.getString("avatar_url"));
        values.put("rank", json.getInt("rank"));
        values.put("ident",  json.isNull("ident") ? null : json.getString("ident"));
        values.put("oid",  json.isNull("oid") ? null : json.getString("oid"));
        return values;
    }

    /**
     * Convenience method for parsing a JSONObject with 'me' data and creating a Me instance.
     *
     * @param json The data object
     * @return a Me instance, or null if the data could not be parsed
     */
    public static Me loadForLeaderboard(JSONObject json) {
        Me me = null;
        try {
            ContentValues cValues = parse(json);
            me = new Me(cValues);
        } catch (JSONException ignore) {

        }
        return me;
    }

    /**
     * @return true if user is in the top 10.
     */
    public boolean isInTop10() {
        // Only ranks 1 to 10 count. A rank of 0 or below is treated as outside the top 10.
        return getRank() >= 1 && getRank() <= 10;
    }
}
