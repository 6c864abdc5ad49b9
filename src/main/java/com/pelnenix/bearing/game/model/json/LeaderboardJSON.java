/*
 * Requests the leaderboard of the currently selected event. Outside production, computing the URL
 * also switches on debug mode. requestJson then returns a JSON string stored in the debug shared
 * preferences under that exact URL instead of calling the network.
 */
package com.pelnenix.bearing.game.model.json;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardJSON extends JSONRequester {

    public static final String TAG = LeaderboardJSON.class.getSimpleName();
    /**
     * Set only inside getUrl and never reset to false, so it is meaningful only after getUrl has
     * run.
     */
    private boolean debug = false;

    public LeaderboardJSON() {
    }

    /**
     * Sends the headers with the request, such as the player's Access-Token that makes the server
     * add "me".
     */
    public LeaderboardJSON(Map<String, String> headers) {
        super(headers);
    }

    public String getUrl() {
        String modifier;

        switch (ApplicationDelegate.getEnvironment()) {
            case PRODUCTION:
                modifier = "";
                break;
            default:
                debug = true;
                // Outside production the host becomes game.<cc_environment>.vendor.example.
                modifier = "." + ApplicationDelegate.getContext().getString(R.string.cc_environment);
                break;
        }

        return "https://game" + modifier + ".vendor.example/games/" + Event.getSelectedEventOid() +
                "/leaderboard";
    }

    @Override
    public JSONObject requestJson() {

        // Must run before the debug check, because getUrl is what sets debug.
        String url = getUrl();
        JSONObject json = null;

        if (debug) {
            String mocked = DebugApplicationSettings.SHARED_PREFERENCES.getString(url, "");

            if (!mocked.isEmpty()) {
                try {
                    json = JSONObjectInstrumentation.init(mocked);
                } catch (JSONException e) {
                    CCLogger.warn(TAG, "requestJson", "Unable to build mock leaderboard from " + mocked);
                }
                // Returns here even when the mock fails to parse, giving null without falling back
                // to the network.
                return json;
            }
        }

        return super.requestJson();

    }
}
