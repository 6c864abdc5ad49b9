/*
 * Entity-linked share record whose setters fill entity_table_name, entity_oid and share_type
 * before SocialSharingHandler.share stores it.
 */
package com.pelnenix.bearing.client.socialsharing;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityItem;

/**
 * Something the user shared with the event about an entity, e.g. a check-in.
 */
public class SharedItem extends EntityItem {

    public void setEntityTableName(String tableName) {
        values.put("entity_table_name", tableName);
    }

    public void setEntityOid(String oid) {
        values.put("entity_oid", oid);
    }

    public void setShareType(CompassItem.ShareType shareType) {
        // The enum name is lowercased with the default locale, so a constant named FOO_BAR is
        // stored as "foo_bar".
        values.put("share_type", shareType.name().toLowerCase());
    }
}
