/*
 * Callback for ActivityExtrasFetcher: error true with null results on failure, false with a
 * possibly empty list otherwise.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the extras of activities (average rating, check-in count) the hub computed.
 */
public interface IUpdatesActivityExtras {
    void finishedFetchingExtras(boolean error, ArrayList<JSONObject> results);
}
