package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.bearing.game.service.GameService;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /** The achievements known to be completed by the player of knownPlayerUuid. */
    private static Set<String> knownCompletedAchievements;
    private static String knownPlayerUuid;
    /** The achievements that the action sent by getInstance completed. */
    private Set<String> earnedAchievementUids = new HashSet<String>();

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

    /**
     * Loads (or creates) the selected event's current player, sends the trigger's action for it as
     * GameService does and stores the answer. Blocks on the server, so call it off the main thread.
     */
    public static synchronized Player getInstance(PlayerAction.TriggerName triggerName) {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        String eventOid = Event.getSelectedEventOid();
        // Without a selected event there is no player to act for.
        if (eventOid == null) {
            return null;
        }
        loadCurrentPlayer(resolver, eventOid);
        Player current = player;
        if (current != null) {
            Set<String> completedBefore = current.loadCompletedAchievementUids();
            if (!current.getUUID().equals(knownPlayerUuid)) {
                knownPlayerUuid = current.getUUID();
                knownCompletedAchievements = completedBefore;
            }
            try {
                GameService.sendAction(resolver, current.getEventOid(), current.getUUID(), current.getAccessToken(),
                        new PlayerAction(new PlayerAction.Trigger(triggerName)).toString());
            } catch (JSONException e) {
                CCLogger.warn(TAG, "getInstance", "Unable to build the action - " + e.getMessage());
            }
            current.earnedAchievementUids = current.loadCompletedAchievementUids();
            current.earnedAchievementUids.removeAll(completedBefore);
        }
        return current;
    }

    /**
     * Stores this player as the game user of the event.
     */
    public void saveGameUser(String eventOid) {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        ContentValues row = new ContentValues(3);
        row.put("event_oid", eventOid);
        row.put("uuid", getUUID());
        row.put("anonymous_access_token", getAccessToken());
        resolver.delete(GameContentProvider.getUri("player"), "event_oid = ?", new String[]{eventOid});
        resolver.insert(GameContentProvider.getUri("player"), row);
    }

    /**
     * The points of the achievements that the action sent by getInstance completed; 0 when none.
     */
    public int getPoints() {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        int points = 0;
        for (String uid : earnedAchievementUids) {
            Achievement achievement = Achievement.load(resolver, uid);
            points += achievement == null ? 0 : achievement.getPoints();
        }
        return points;
    }

    /**
     * The achievements completed since the player's completed achievements were last read.
     */
    public List<Achievement> getUpdatedAchievements() {
        Set<String> completed = loadCompletedAchievementUids();
        List<Achievement> updated = new ArrayList<Achievement>();
        boolean known = getUUID().equals(knownPlayerUuid) && knownCompletedAchievements != null;
        for (String uid : completed) {
            Achievement achievement = !known || knownCompletedAchievements.contains(uid) ? null
                    : Achievement.load(ApplicationDelegate.getContext().getContentResolver(), uid);
            if (achievement != null) {
                updated.add(achievement);
            }
        }
        knownPlayerUuid = getUUID();
        knownCompletedAchievements = completed;
        return updated;
    }

    /** The uids of the achievements whose stored progress is complete in every rule action. */
    public Set<String> loadCompletedAchievementUids() {
        Map<String, Boolean> complete = new HashMap<String, Boolean>();
        Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(GameContentProvider.getUri("player_progress"),
                new String[]{"achievement_uid", "completed", "total"}, "event_oid = ? and player_uuid = ?",
                new String[]{getEventOid(), getUUID()}, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Boolean done = complete.get(cursor.getString(0));
                complete.put(cursor.getString(0), (done == null || done) && cursor.getInt(1) >= cursor.getInt(2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Set<String> uids = new HashSet<String>();
        for (Map.Entry<String, Boolean> entry : complete.entrySet()) {
            if (entry.getValue()) {
                uids.add(entry.getKey());
            }
        }
        return uids;
    }
}
