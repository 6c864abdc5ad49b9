/*
 * Posts an empty body to the event's ad hoc push notification services endpoint and records
 * success on the event. Success means a non-empty services array in the reply; a failed request is
 * logged and, when asked, sent again.
 */
package com.pelnenix.bearing.client.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.eventguide.detail.net.HubRequest;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * The push notification services the hub sets up for an event on request.
 */
public class AdHocPushNotificationServices {

    private static final String TAG = AdHocPushNotificationServices.class.getSimpleName();

    /**
     * Asks the hub for the event's services; once it has set them up, the event is stored as having
     * them. With retryOnFailure, a failed request is sent once more.
     */
    public static void requestNewAdHocPushNotificationServices(final Event event, final boolean retryOnFailure) {
        HubRequest.send(Request.Method.POST, event.getOid(), "/ad_hoc_push_notification_services", new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing or empty services array leaves the event unchanged.
                        if (response.optJSONArray("services") != null && response.optJSONArray("services").length() > 0) {
                            // The flag is stored as 1 in the event's values and persisted by save.
                            event.getValues().put("ad_hoc_push_notification_services", 1);
                            event.save();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CCLogger.warn(TAG, "requestNewAdHocPushNotificationServices", "Request failed: " + error);
                        if (retryOnFailure) {
                            // The retry passes false, so a request is sent at most twice and a
                            // second failure is only logged.
                            requestNewAdHocPushNotificationServices(event, false);
                        }
                    }
                });
    }
}
