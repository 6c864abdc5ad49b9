/*
 * Entity-linked schedule entry; isScheduleItem matches on entity_oid alone and ignores the
 * entity's table name.
 */
package com.pelnenix.bearing.client.model;

/**
 * An entry of the user's schedule.
 */
public class ScheduleItem extends EntityItem {

    public static boolean isScheduleItem(String entityOid) {
        return !find(ScheduleItem.class, "entity_oid = ?", new String[]{entityOid}, null).isEmpty();
    }
}
