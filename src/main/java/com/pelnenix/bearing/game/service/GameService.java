package com.pelnenix.bearing.game.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;

import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.json.PlayerProgressJSON;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles one player action per intent. IntentService runs intents one at a time on a worker
 * thread, which the blocking request needs.
 */
public class GameService extends IntentService {

    private static final String TAG = GameService.class.getSimpleName();

    public GameService() {
        super(GameService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendAction(getContentResolver(), intent.getStringExtra("event_oid"), intent.getStringExtra("player_uuid"),
                intent.getStringExtra("player_access_token"), intent.getStringExtra("player_action"));
    }

    /**
     * Sends one player action and stores the progress the server answers. One at a time, as the
     * service runs its intents, because the access token goes through the shared headers.
     */
    public static synchronized void sendAction(ContentResolver resolver, String eventOid, String playerUUID,
                                               String playerAccessToken, String playerAction) {
        try {
            // A JSONException thrown here or by save, or a failed request (save throws
            // IllegalArgumentException), is logged and the action is dropped.
            PlayerAction action = new PlayerAction(playerAction);
            List<PlayerAction> actions = new ArrayList<>();
            actions.add(action);
            // This must come before construction, because PlayerProgressJSON sends its request
            // from its constructor.
            PlayerProgressJSON.HEADERS.put("Access-Token", playerAccessToken);
            PlayerProgressJSON playerProgress = new PlayerProgressJSON(eventOid, playerUUID, actions);
            playerProgress.save(resolver);

        } catch (JSONException | IllegalArgumentException e) {
            CCLogger.warn(TAG, "sendAction", "Unable to save progress - " + e.getMessage());
        }
    }

}
