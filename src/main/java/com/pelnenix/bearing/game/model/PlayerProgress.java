/*
 * Models one stored progress row of a player toward an achievement for a single trigger. parse
 * turns a server JSON object into ContentValues tagged with the event and player, and
 * loadCompletedProgress reads back the first row for a trigger whose completed count equals total,
 * exposing its achievement uid.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProgress {

    private ValueStore values = new ValueStore();

    public PlayerProgress(ContentValues values) {
        this.values.setValues(values);
    }

    /**
     * achievement_uid and trigger_name may be JSON null and are then stored as null; total and
     * completed are required, and getInt throws JSONException when either is missing.
     */
    public static ContentValues parse(String eventOid, String playerUUID, JSONObject json) throws JSONException {
        ContentValues values = new ContentValues(6);
        values.put("event_oid", eventOid);
        values.put("player_uuid", playerUUID);
        values.put("achievement_uid",
                json.isNull("achievement_uid") ? null : json.getString("achievement_uid"));
        values.put("trigger_name", !json.isNull("trigger_name") ? json.getString("trigger_name") : null);
        values.put("total", json.getInt("total"));
        values.put("completed", json.getInt("completed"));
        return values;
    }

    public static PlayerProgress loadCompletedProgress(final ContentResolver contentResolver,
                                                final String eventOid,
                                                final String playerUUID,
                                                final PlayerAction.TriggerName triggerName) {

        Cursor cursor = contentResolver.query(
                GameContentProvider.getUri("player_progress"),
                new String[]{
                        "achievement_uid",
                        "trigger_name",
                        "completed",
                        "total"},
                "event_oid = ? and "
                        + "player_uuid = ? and "
                        + "trigger_name = ? and "
                        + "completed = "
                        + "total",
                new String[]{eventOid, playerUUID, triggerName.name()},
                null);
        try {
            // With no sort order, when several rows match the one returned is whichever the
            // provider yields first; null is returned when none match.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues(4);
                DatabaseUtils.cursorStringToContentValues(cursor, "achievement_uid", values);
                DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", values);
                DatabaseUtils.cursorIntToContentValues(cursor, "completed", values);
                DatabaseUtils.cursorIntToContentValues(cursor, "total", values);
                return new PlayerProgress(values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public String getAchievementUid() {
        return values.getAsString("achievement_uid");
    }
}
