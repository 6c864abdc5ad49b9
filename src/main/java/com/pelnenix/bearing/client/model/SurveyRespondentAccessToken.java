/*
 * Respondent tokens stored in the app database, one row per event, with the event's oid as the row
 * oid. Reads compare expires_at, a millisecond timestamp, with the current time. The request
 * method posts to the hub and, on a response, saves a fresh row, which replaces the old one
 * because save deletes by oid first.
 */
package com.pelnenix.bearing.client.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.detail.net.HubRequest;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * The token with which the user answers an event's surveys, kept per event (its oid is the
 * event's) until it expires.
 */
@DBContext(DBContext.DBContextType.APP)
public class SurveyRespondentAccessToken extends SyncObject {

    private static final String TAG = SurveyRespondentAccessToken.class.getSimpleName();

    /** The event's token, or null when there is none or it has expired. */
    public static String getRespondentAccessTokenForEvent(String eventOid) {
        SurveyRespondentAccessToken token = findFirstByOid(SurveyRespondentAccessToken.class, eventOid);
        // A token that expires exactly now counts as expired, because the check uses <=.
        if (token == null || token.values.getAsLong("expires_at") <= System.currentTimeMillis()) {
            return null;
        }
        return token.values.getAsString("access_token");
    }

    /**
     * Requests a new token for the event from the hub and stores it; with onlyWhenNeeded, only
     * when the event has no valid token.
     */
    public static void asyncRequestNewRespondentAccessTokenForEvent(final String eventOid, boolean onlyWhenNeeded) {
        // Without onlyWhenNeeded a request is sent even when a valid token is stored.
        if (onlyWhenNeeded && getRespondentAccessTokenForEvent(eventOid) != null) {
            return;
        }
        HubRequest.send(Request.Method.POST, eventOid, "/survey_respondent_access_tokens", new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SurveyRespondentAccessToken token = new SurveyRespondentAccessToken();
                        token.values.put("oid", eventOid);
                        token.values.put("access_token", response.optString("access_token"));
                        // expires_in is in seconds, so 3600 gives now + 3,600,000 ms; a missing
                        // expires_in reads as 0, which stores a token that has already expired.
                        token.values.put("expires_at", System.currentTimeMillis() + response.optLong("expires_in") * 1000);
                        token.save();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is stored, so any previous row stays as it was.
                        CCLogger.warn(TAG, "asyncRequestNewRespondentAccessTokenForEvent", "Unable to get a token: " + error);
                    }
                });
    }
}
