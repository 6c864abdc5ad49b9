/*
 * Fetches one JSON object over HTTP and waits for it. A subclass supplies the address through
 * getUrl. requestJson checks that address and network availability, queues a Volley request whose
 * success and error listener are the same RequestFuture, then blocks the calling thread for up to
 * ten seconds for the reply. Every failure is logged and ends in a null result, so callers must
 * treat null as "no answer". Headers given at construction go with each request.
 */
package com.pelnenix.bearing.game.model.json;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

abstract public class JSONRequester {
    public static final String TAG = JSONRequester.class.getSimpleName();

    /**
     * Kept by reference, so later changes the caller makes to this map show up in later requests.
     * It is null after the no-argument constructor.
     */
    private Map<String, String> headers;

    public JSONRequester() {
    }

    public JSONRequester(Map<String, String> headers) {
        this.headers = headers;
    }

    public JSONObject requestJson() {
        return requestJson(null);
    }

    /**
     * Volley's JsonObjectRequest sends a GET when post is null and a POST with post as the body
     * otherwise.
     */
    public JSONObject requestJson(JSONObject post) {
        JSONObject json = null;
        String url = getUrl();

        if (TextUtils.isEmpty(url)) {
            CCLogger.warn(TAG, "requestJson",
                    "Unable to request json - url is not defined.");
        } else if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            // Because the future is also the error listener, a server or network error reaches get
            // as an ExecutionException.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request;

            // With no headers the override is skipped and Volley's defaults apply.
            if (headers != null && !headers.isEmpty()) { // Add headers only when there are any
                request = new JsonObjectRequest(url, post, future, future) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };
            } else {
                request = new JsonObjectRequest(url, post, future, future);
            }

            NetworkQueue.getInstance().addToRequestQueue(request);

            try {
                // Each catch below leaves json null, so a timeout, interruption or error response
                // all return null.
                json = future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " +
                        url + " - request was interrupted.", e);
            } catch (ExecutionException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " +
                        url + " - error during execution.", e);
            } catch (TimeoutException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " +
                        url + " - network request timed out after 10 seconds.", e);
            }
        } else {
            CCLogger.warn(TAG, "requestJson",
                    "Unable to request json from " + url +
                            " - network is not available.");
        }

        return json;
    }

    public abstract String getUrl();

}
