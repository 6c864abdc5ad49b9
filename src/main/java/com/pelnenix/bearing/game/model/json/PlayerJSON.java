/*
 * Posts an empty JSON object to one event's players endpoint as soon as it is constructed and
 * keeps the answer. save then replaces the stored player row with the one parsed from that answer.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerJSON extends JSONRequester {

    private String eventOid;
    private JSONObject json;

    public PlayerJSON(String eventOid) {
        this.eventOid = eventOid;
        // An empty object rather than null makes this a POST. eventOid must already be set,
        // because requestJson calls getUrl.
        json = requestJson(new JSONObject());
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

        return "https://game" + modifier + ".vendor.example/games/" + eventOid + "/players";
    }

    public void save(ContentResolver resolver) throws JSONException {
        // A failed request leaves json null, so save throws IllegalArgumentException.
        if (json == null || resolver == null) {
            throw new IllegalArgumentException();
        }

        if (json.has("player")) {
            JSONObject playerJson = json.getJSONObject("player");
            // Old rows are deleted by the event_oid inside the response, not by the eventOid
            // field, and then the parsed row is inserted. Without a "player" key nothing changes.
            ContentValues values = Player.parse(playerJson);
            // delete previous rows
            resolver.delete(GameContentProvider.getUri("player"), "event_oid = ?",
                    new String[]{playerJson.getString("event_oid")});
            resolver.insert(GameContentProvider.getUri("player"), values);
        }
    }
}
