/*
 * Base for rows that point at another entity by table name and oid. forEntity looks up that row,
 * and remove deletes it through forEntity. storeFor writes a new row only after forEntity finds
 * none, so a subclass that stores through storeFor keeps at most one row per entity.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.util.OidGenerator;

import java.util.List;

/**
 * A stored row about another entity (a bookmark, schedule item, reminder, note, rating or share),
 * which it names by entity_table_name and entity_oid.
 */
public abstract class EntityItem extends SyncObject {

    /**
     * With several matches the first is returned, and since no order is given, SQLite does not fix
     * which one that is.
     */
    public static <T extends EntityItem> T forEntity(Class<T> type, String tableName, String oid) {
        List<T> found = find(type, "entity_table_name = ? AND entity_oid = ?", new String[]{tableName, oid}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the entity's row; false when it had none. */
    public static boolean remove(Class<? extends EntityItem> type, String tableName, String oid) {
        EntityItem item = forEntity(type, tableName, oid);
        return item != null && item.delete();
    }

    /** Stores this as the entity's row; false when the entity has one already. */
    public boolean storeFor(String tableName, String oid) {
        if (forEntity(getClass(), tableName, oid) != null) {
            return false;
        }
        // A fresh oid is made on every call, so save, which first deletes rows of the same oid,
        // replaces no other stored row.
        values.put("oid", OidGenerator.generateOidString());
        values.put("entity_table_name", tableName);
        values.put("entity_oid", oid);
        return save();
    }
}
