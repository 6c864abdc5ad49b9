/*
 * Sends a GET for one oid's extras through HubRequest and hands the result to its receiver: false
 * with the parsed objects on success, true with null on failure.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches an activity's extras from the hub: {"activity_extras": [{"oid", "average_rating",
 * "checkin_count"}]}.
 */
public class ActivityExtrasFetcher {

    private final IUpdatesActivityExtras receiver;

    public ActivityExtrasFetcher(IUpdatesActivityExtras receiver) {
        this.receiver = receiver;
    }

    public void fetchExtrasForOid(String oid) {
        HubRequest.send(Request.Method.GET, "/activity_extras?oids=" + oid, null, response -> {
            ArrayList<JSONObject> results = new ArrayList<JSONObject>();
            JSONArray extras = response.optJSONArray("activity_extras");
            // A missing array gives an empty list rather than null; an entry that is not an object
            // adds null to the list.
            for (int i = 0; extras != null && i < extras.length(); i++) {
                results.add(extras.optJSONObject(i));
            }
            // Called on success even with an empty list; only the error listener passes true.
            receiver.finishedFetchingExtras(false, results);
        }, error -> receiver.finishedFetchingExtras(true, null));
    }
}
