package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import com.pelnenix.bearing.game.content.ValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convenience class containing information about a player on the leader board.
 */
public class LeaderboardPlayer {

    private ValueStore values = new ValueStore();

    public LeaderboardPlayer(ContentValues values) {
        this.values.setValues(values);
    }

    /**
     * Convenience method for parsing JSON array of leader board players.
     *
     * @param json The leaders JSON array
     * @return an array of ContentValues
     */
    public static ContentValues[] parse(JSONArray json) throws JSONException {
        JSONObject player;
        ContentValues[] values = new ContentValues[json.length()];
        for (int i=0; i< json.length(); ++i) {
            player = json.getJSONObject(i);
            values[i] = new ContentValues(6);
            values[i].put("name",
                    player.isNull("name") ? null :
                            player.getString("name"));
            values[i].put("score", player.getInt("score"));
            values[i].put("avatar_url",
                    player.isNull("avatar_url") ? null :
                            player.getString("avatar_url"));
            values[i].put("rank", player.getInt("rank"));
            values[i].put("ident", player.isNull("ident") ? null : player.getString("ident"));
            values[i].put("oid", player.isNull("oid") ? null : player.getString("oid"));
        }
        return values;
    }

    /**
     * Convenience method for parsing JSON array of leader board players and create a list of
     * LeaderboardPlayer instances.
     *
     * @param json The leaders JSON array
     * @return an list of LeaderboardPlayer instances
     */
    public static List<LeaderboardPlayer> loadForLeaderboard(JSONArray json) {
        // Stays null, not an empty list, when any element fails to parse. An empty array yields an
        // empty list.
        List<LeaderboardPlayer> players = null;
        try {
            ContentValues[] cValues = parse(json);
            players = new ArrayList<LeaderboardPlayer>(cValues.length);
            for (ContentValues cValue : cValues) {
                LeaderboardPlayer player = new LeaderboardPlayer(cValue);
                players.add(player);
            }
        } catch (JSONException ignore) {

        }
        return players;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return values.getAsInteger("rank");
    }

    /**
     * @return the name
     */
    public String getName() {
        return values.getAsString("name");
    }

    /**
     * @return the score
     */
    public int getScore() {
        return values.getAsInteger("score");
    }

    /**
     * @return the avatarUrl
     */
    public String getAvatarUrl() {
        return values.getAsString("avatar_url");
    }

    /**
     * @return the ident
     */
    public String getIdent() {
        return values.getAsString("ident");
    }
}
