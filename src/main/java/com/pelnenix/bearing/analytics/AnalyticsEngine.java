/*
 * Turns each tracked user action into a flat string map and writes it through CCLogger under this
 * class's tag. Every public method passes an event name and alternating key/value arguments to
 * logEvent. logEvent puts the selected event's oid first, then stringifies each pair in the order
 * given.
 */
package com.pelnenix.bearing.analytics;

import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's analytics events, each a name with parameters keyed by TrackedParameterType,
 * and hands them to the analytics log (the back end that collects them is not part of the app).
 */
public class AnalyticsEngine {

    private static final String TAG = AnalyticsEngine.class.getSimpleName();

    /**
     * Parameters alternate key, value: the key at i goes through toString and the value at i+1
     * through String.valueOf, so a null value is logged as the text "null" while a null key
     * throws. An odd count throws ArrayIndexOutOfBoundsException when it reaches the last key.
     */
    static void logEvent(String name, Object... parameters) {
        // LinkedHashMap keeps insertion order, so the log always lists EVENT_OID first and then
        // the pairs as passed. A repeated key keeps its first position but takes the later value.
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put(TrackedParameterType.EVENT_OID.toString(), Event.getSelectedEventOid());
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i].toString(), String.valueOf(parameters[i + 1]));
        }
        // The whole map is logged as one string in Map.toString form, {key=value, ...}.
        CCLogger.log(TAG, name, values.toString());
    }

    public static void logEventDrawerOpened() {
        logEvent("drawer_opened");
    }

    public static void logExternalLinkViewed(TrackedParameterContext context, String appUrl, String url) {
        logEvent("external_link_viewed", TrackedParameterType.ACTION_CONTEXT, context,
                TrackedParameterType.ENTITY_VALUE, appUrl, TrackedParameterType.LINK_URL, url);
    }

    public static void logEventTagTappedAction(TrackedParameterContext context, String tagName, String tableName, String oid) {
        logEvent("tag_tapped", TrackedParameterType.ACTION_CONTEXT, context, TrackedParameterType.TAG_NAME, tagName,
                TrackedParameterType.ENTITY_TABLE_NAME, tableName, TrackedParameterType.ENTITY_RECORD_OID, oid);
    }

    public static void logDetailPageMetrics(TrackedActionType action, String tableName, String oid) {
        logEvent("detail_page_action", TrackedParameterType.ACTION, action,
                TrackedParameterType.ENTITY_TABLE_NAME, tableName, TrackedParameterType.ENTITY_RECORD_OID, oid);
    }

    public static void logEventLaunchItemSelectedMetrics(LaunchItem launchItem) {
        // launchItem must not be null; its oid becomes the record oid and its url the link URL.
        logEvent("launch_item_selected", TrackedParameterType.ENTITY_RECORD_OID, launchItem.getOid(),
                TrackedParameterType.LINK_URL, launchItem.getUrl());
    }

    public static void logDetailPageAttachmentViewedMetrics(String tableName, String oid, Asset asset) {
        // asset must not be null; its caption is logged as the asset name.
        logEvent("attachment_viewed", TrackedParameterType.ENTITY_TABLE_NAME, tableName, TrackedParameterType.ENTITY_RECORD_OID, oid,
                TrackedParameterType.ASSET_OID, asset.getOid(), TrackedParameterType.ASSET_NAME, asset.getCaption());
    }
}
