/*
 * Builds hub URLs under /api/v3/events/ plus an event oid and queues JSON requests on the shared
 * NetworkQueue. The short send fills in the selected event. The long send builds the URL and, for
 * null listeners, substitutes one that ignores the answer and one that logs the error. json builds
 * request bodies from alternating name/value arguments.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import com.android.volley.Response;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to the hub's endpoints of an event, the selected one by default (with the user's
 * token when signed in), answered on the main thread.
 */
public class HubRequest {

    private static final String TAG = HubRequest.class.getSimpleName();

    /** Sends the request; without listeners the answer is dropped and an error logged. */
    public static void send(int method, String path, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(method, Event.getSelectedEventOid(), path, body, listener, errorListener);
    }

    /** The same, for the given event. */
    public static void send(int method, String eventOid, String path, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String url = "https://" + CompassUriBuilder.getHubBaseUrl() + "/api/v3/events/" + eventOid + path;
        // The replacements mean the queued request never holds a null listener; the default error
        // listener logs the URL with the error.
        NetworkQueue.getInstance().addToRequestQueue(new NetworkQueue.CCJsonObjectRequest(method, url, body,
                listener != null ? listener : response -> { },
                errorListener != null ? errorListener : error -> CCLogger.error(TAG, "send", url, error)));
    }

    /** A JSON object of the given names and values. */
    public static JSONObject json(Object... pairs) {
        // Names must be Strings at even positions: a non-String throws ClassCastException, and an
        // odd count throws ArrayIndexOutOfBoundsException. A null value removes the name instead
        // of storing JSON null.
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // JSONObject.put throws JSONException for a null name or a non-finite number. It is
            // rethrown unchecked so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
