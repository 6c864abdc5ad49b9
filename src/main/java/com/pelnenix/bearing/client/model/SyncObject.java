/*
 * Base of the stored models: each instance holds one row as ContentValues, and static helpers map
 * a class to its table, from the class name, and to its database, from its DBContext annotation
 * via StorageManager. find builds instances reflectively from query rows. The other lookups, the
 * max-date query, save and delete all go through the same table and database resolution, so a
 * subclass needs no mapping code of its own.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A stored model: one row, keyed by its oid, of the table named after the class (Activity in
 * "activities", ScheduleItem in "schedule_items"), in the database its DBContext names (the
 * selected event's when none is given).
 */
public abstract class SyncObject {

    /**
     * The row's column values; subclasses read and write it directly, and save inserts it as it
     * is.
     */
    protected ContentValues values = new ContentValues();

    public void setValues(ContentValues values) {
        // Keeps the given object itself, so the caller and this model share one map.
        this.values = values;
    }

    public ContentValues getValues() {
        return values;
    }

    public String getOid() {
        return values.getAsString("oid");
    }

    public static String getTableName(Class<? extends SyncObject> type) {
        // An underscore goes between a lowercase and an uppercase letter, then all is lowercased:
        // "ScheduleItem" becomes "schedule_item" and then "schedule_items". "Activity" ends in a
        // consonant plus y and becomes "activities", while "Survey" ends in a vowel plus y and
        // becomes "surveys".
        String snake = type.getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
        return snake.matches(".*[^aeiou]y") ? snake.substring(0, snake.length() - 1) + "ies" : snake + "s";
    }

    public static DBContext.DBContextType getContextType(Class<? extends SyncObject> type) {
        DBContext context = type.getAnnotation(DBContext.class);
        // Classes without the annotation use the EVENT database.
        return context != null ? context.value() : DBContext.DBContextType.EVENT;
    }

    protected static SQLiteDatabase database(Class<? extends SyncObject> type) {
        return StorageManager.getInstance().getDatabase(getContextType(type)).getDatabase();
    }

    /** The stored rows matching the selection, as models of the given type. */
    public static <T extends SyncObject> List<T> find(Class<T> type, String selection, String[] selectionArgs, String orderBy) {
        List<T> results = new ArrayList<T>();
        // Null columns select every column, and each row is copied whole into a new ContentValues.
        Cursor cursor = database(type).query(getTableName(type), null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // Every model type needs a no-argument constructor; a reflection failure becomes
                // an IllegalStateException, and the cursor still closes in finally.
                T object = type.getDeclaredConstructor().newInstance();
                object.setValues(values);
                results.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " needs a public constructor without arguments", e);
        } finally {
            cursor.close();
        }
        return results;
    }

    public static <T extends SyncObject> T findFirstByOid(Class<T> type, String oid) {
        if (oid == null) {
            return null;
        }
        // Returns the first of possibly several rows with the oid.
        List<T> found = find(type, "oid = ?", new String[]{oid}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The latest date of the column's REST date texts (of the rows matching the selection), read
     * in the time zone; null when none is stored.
     */
    public static Date getMaxDate(Class<? extends SyncObject> type, String column, TimeZone timeZone, String selection) {
        // MAX compares the stored text, so the result is the latest date only when the texts sort
        // in time order. selection is used without arguments, so it must be complete SQL.
        Cursor cursor = database(type).query(getTableName(type), new String[]{"MAX(" + column + ")"}, selection, null, null, null, null);
        try {
            // An aggregate query returns one row even when nothing matches, and its value is then
            // null.
            return cursor.moveToFirst() ? DateUtility.parseDatetimeFromRESTURL(cursor.getString(0), timeZone) : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the rows of the given oids; returns how many were deleted. */
    public static int delete(Class<? extends SyncObject> type, String[] oids) {
        int deleted = 0;
        for (String oid : oids) {
            // One delete per oid, each adding the rows it removed; an empty array deletes nothing
            // and returns 0.
            deleted += database(type).delete(getTableName(type), "oid = ?", new String[]{oid});
        }
        return deleted;
    }

    /** Stores this row, replacing the stored row of the same oid. */
    public boolean save() {
        SQLiteDatabase db = database(getClass());
        String table = getTableName(getClass());
        // Replacement is a delete followed by an insert; a row without an oid is simply inserted.
        if (getOid() != null) {
            db.delete(table, "oid = ?", new String[]{getOid()});
        }
        // insert returns -1 on failure, so false means the row was not stored, even though any old
        // row of that oid was already deleted.
        return db.insert(table, null, values) >= 0;
    }

    public boolean delete() {
        // True when at least one row with this oid was removed.
        return delete(getClass(), new String[]{getOid()}) > 0;
    }
}
