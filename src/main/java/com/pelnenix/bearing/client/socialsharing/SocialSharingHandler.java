/*
 * Sharing entry point: it checks app settings for blocks, stores a share locally through
 * EntityItem.storeFor and posts it to the hub.
 */
package com.pelnenix.bearing.client.socialsharing;

import com.android.volley.Request;
import com.pelnenix.bearing.client.eventguide.detail.net.HubRequest;
import com.pelnenix.bearing.client.model.AppSetting;

/**
 * Shares items with the event: stored here and sent to the hub, which counts them.
 */
public class SocialSharingHandler {

    /** Sharing is off for the event ("socialSharingDisabled"), or the user may not share ("userBlocked"). */
    public static boolean isSharingDisabledOrUserBlocked() {
        return AppSetting.settingEnabledForKey("socialSharingDisabled") || AppSetting.settingEnabledForKey("userBlocked");
    }

    public void share(SharedItem item) {
        String tableName = item.getValues().getAsString("entity_table_name");
        String oid = item.getValues().getAsString("entity_oid");
        // storeFor refuses a second share of the same entity in the shared_items table, so a
        // repeated share sends nothing to the hub.
        if (item.storeFor(tableName, oid)) {
            // The row is stored before the post is sent, and nothing here removes it if the post
            // fails.
            HubRequest.send(Request.Method.POST, "/shared_items", HubRequest.json("shared_item", HubRequest.json(
                    "entity_table_name", tableName, "entity_oid", oid,
                    "share_type", item.getValues().getAsString("share_type"))), null, null);
        }
    }
}
