package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the stored player row for an event. The loaded current player is kept in a single static
 * field shared by all callers.
 */
public class Player {

    private ValueStore values = new ValueStore();
    private static Player player;
    private static final String TAG = Player.class.getSimpleName();

    public Player(ContentValues values) {
        this.values.setValues(values);
    }

    public static ContentValues parse(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues(3);
        values.put("event_oid", json.isNull("event_oid") ? null : json.getString("event_oid"));
        values.put("uuid",   json.isNull("uuid") ? null : json.getString("uuid"));
        values.put("anonymous_access_token",  json.isNull("anonymous_access_token") ? null : json.getString("anonymous_access_token"));
        return values;
    }

    /**
     * Attempts to load a current player from the database by event id, if this player does not
     * exist, then a 'player' json object will be created and saved to the database.
     *
     * @param contentResolver The content resolver to use.
     * @param eventOid The oid of the event for this player.
     */
    public synchronized static void loadCurrentPlayer(final ContentResolver contentResolver, final String eventOid) {
        loadCurrentPlayer(contentResolver, eventOid, 0);
    }

    /**
     * Attempts to load a current player from the database by event id, if this player does not
     * exist, then a 'player' json object will be created and saved to the database.
     *
     * @param contentResolver The content resolver to use.
     * @param eventOid The oid of the event for this player.
     * @param attempts The number of attempts that have been made.  Once more than 5, this
     *                 function will exit.
     */
    private static void loadCurrentPlayer(final ContentResolver contentResolver, final String eventOid,
                                          int attempts) {

        // Bail out once the attempt limit is exceeded.
        if (attempts > 5) {
            CCLogger.warn(TAG, "loadCurrentPlayer", "Unable to load current player - max attempts reached.");
            return;
        }

        Cursor cursor = contentResolver.query(GameContentProvider.getUri("player"),
                new String[]{"event_oid", "uuid", "anonymous_access_token"},
                "event_oid = ?",
                new String[]{eventOid}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues(3);
                DatabaseUtils.cursorStringToContentValues(cursor, "event_oid", values);
                DatabaseUtils.cursorStringToContentValues(cursor, "uuid", values);
                DatabaseUtils.cursorStringToContentValues(cursor, "anonymous_access_token", values);
                player = new Player(values);
            } else {
                // Cleared when no row matches, so a player loaded for another event does not
                // remain current.
                player = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If the player was not loaded, save a new one to the database and
        // recursively call this function with 'attempts' incremented.
        if (player == null) {

            try {
                // Saves a new player, then re-queries rather than using it directly, so the
                // current player always comes from a stored row.
                PlayerJSON playerJSON = new PlayerJSON(eventOid);
                playerJSON.save(contentResolver);

                loadCurrentPlayer(contentResolver, eventOid, attempts + 1);
            } catch (JSONException e) {
                // On either failure the current player stays null and no further attempts are
                // made.
                CCLogger.warn(TAG, "loadCurrentPlayer", "Failed to load player - " + e.getMessage());
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "loadCurrentPlayer", "Failed to load player.", e);
            }
        }
    }


    /**
     * Deletes the player record from the database associated with this event oid.
     *
     * @param contentResolver The content resolver which interfaces with the content provider.
     * @param eventOid The oid for the player to be deleted.
     */
    public static void clearPlayer(final ContentResolver contentResolver, final String eventOid) {
        int affected = contentResolver.delete(
                GameContentProvider.getUri("player"),
                "event_oid = ?",
                new String[]{eventOid});
        // A delete that removes no rows is only logged, not treated as an error.
        if (affected < 1) {
            CCLogger.warn(TAG, "clearCurrentPlayer", "Player record not deleted for " + eventOid);
        }
    }

    /**
     * Clears the current player from the database and also resets the referenced
     * Player instance.
     *
     * @param contentResolver The content resolver for interfacing with the content provider.
     */
    public static void clearCurrentPlayer(final ContentResolver contentResolver) {
        // Falls back to the selected event when no player is loaded.
        String eventOid = player != null ? player.getEventOid() : Event.getSelectedEventOid();
        clearPlayer(contentResolver, eventOid);
        resetCurrentPlayer();
    }

    public static void resetCurrentPlayer() {
        player = null;
    }

    public static Player getCurrentPlayer() { return player; }

    public String getEventOid() {
        return values.getAsString("event_oid");
    }

    public String getUUID() {
        return  values.getAsString("uuid");
    }

    public String getAccessToken() {
        return values.getAsString("anonymous_access_token");
    }
}
