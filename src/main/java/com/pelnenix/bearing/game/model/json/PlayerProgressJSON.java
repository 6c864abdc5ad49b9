/*
 * Sends a list of player actions for one event and player as a POST at construction. save then
 * replaces the locally stored progress rows for that event and player with the answer's "progress"
 * array. Headers come from the static HEADERS map, which holds Content-Type from class load. The
 * map is shared and passed by reference, so an entry added to it, such as the Access-Token
 * GameService puts there, goes with every later request of every instance.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProgressJSON extends JSONRequester {

    private static final String TAG = PlayerProgressJSON.class.getSimpleName();
    /**
     * Mutable and shared by every instance, so callers must change it before constructing an
     * instance.
     */
    public static final Map<String, String> HEADERS = new HashMap<String, String>();

    private String eventOid;
    private String playerUuid;

    private JSONObject json;

    static {
        HEADERS.put("Content-Type", "application/json");
    }

    /**
     * Sends nothing and leaves json null, so save on such an instance throws
     * IllegalArgumentException.
     */
    public PlayerProgressJSON() {
    }

    public PlayerProgressJSON(String eventOid, String playerUuid, List<PlayerAction> actions) {
        super(HEADERS);
        this.eventOid = eventOid;
        this.playerUuid = playerUuid;
        // eventOid and playerUuid are assigned first because requestJson calls getUrl, which reads
        // them.
        json = requestJson(buildRequest(actions));
    }

    public String getUrl() {
        String modifier;

        switch (ApplicationDelegate.getEnvironment()) {
            case PRODUCTION:
                modifier = "";
                break;
            default:
                modifier = "." + ApplicationDelegate.getContext().getString(R.string.cc_environment);
                break;
        }

        return "https://game" + modifier + ".vendor.example/games/" + eventOid + "/players/" + playerUuid + "/actions";
    }

    /**
     * Builds {"player_actions":[...]} with one element per action, in list order. An empty list
     * gives an empty array.
     */
    JSONObject buildRequest(List<PlayerAction> actions) {
        JSONObject request = null;

        try {
            request = new JSONObject();
            JSONArray actionArray = new JSONArray();

            for (PlayerAction action : actions) {
                actionArray.put(action);
            }

            request.put("player_actions", actionArray);

        } catch (JSONException e) {
            CCLogger.warn(TAG, "buildRequest", "Unable to build request - " + e.getMessage());
            // On failure the caller gets null, which requestJson sends as a body-less request.
            request = null;
        }

        return request;
    }

    public void save(ContentResolver resolver) throws JSONException {
        if (json == null || resolver == null) {
            throw new IllegalArgumentException();
        }

        if (json.has("progress")) {
            JSONArray array = json.getJSONArray("progress");

            // An SQLiteException from the delete or the insert is logged and swallowed. A
            // JSONException from reading an element propagates to the caller.
            try {
                // delete previous rows
                resolver.delete(GameContentProvider.getUri("player_progress"), "event_oid = ? and player_uuid = ?", new String[]{eventOid, playerUuid});

                // One ContentValues per array element, in the same order. An empty array deletes
                // the old rows and inserts nothing.
                int ct = array.length();
                ContentValues[] valuesArray = new ContentValues[ct];

                for (int i = 0; i < ct; i++) {
                    JSONObject progressJson = array.getJSONObject(i);
                    ContentValues progressValues = PlayerProgress.parse(eventOid, playerUuid, progressJson);
                    valuesArray[i] = progressValues;

                }

                resolver.bulkInsert(GameContentProvider.getUri("player_progress"), valuesArray);
            } catch (SQLiteException e) {
                CCLogger.error(TAG, "save", "There was an error saving the player progress.", e);
            }
        }
    }
}
