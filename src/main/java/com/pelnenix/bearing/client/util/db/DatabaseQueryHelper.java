/*
 * Runs database work for StorageManager, which creates this helper. executeInTransaction wraps
 * caller-supplied work in a begin/commit-or-roll-back pair. alterAttendeesTable brings the
 * attendees table of the selected event's database up to the columns it needs.
 */
package com.pelnenix.bearing.client.util.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs work against the databases of StorageManager.
 */
public class DatabaseQueryHelper {

    /**
     * Source of the open databases; also the owner that creates this helper.
     */
    private final StorageManager storageManager;

    /**
     * Package-private, so only StorageManager creates it.
     */
    DatabaseQueryHelper(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * Runs the transaction's work in one database transaction, committed when it returns true.
     */
    public boolean executeInTransaction(DBContext.DBContextType type, DBTransaction transaction) {
        // For the EVENT type this is the database of whichever event is selected at the time of
        // the call.
        SQLiteDatabaseHolder holder = storageManager.getDatabase(type);
        SQLiteDatabase db = holder.getDatabase();
        // Everything runWithDb writes is held in this transaction until endTransaction.
        db.beginTransaction();
        try {
            boolean success = transaction.runWithDb(holder);
            if (success) {
                // Only a marked transaction is committed by endTransaction; otherwise it is rolled
                // back.
                db.setTransactionSuccessful();
            }
            return success;
        } finally {
            // In finally, so an exception from runWithDb still ends the transaction, rolls it back
            // and then propagates.
            db.endTransaction();
        }
    }

    /**
     * Adds to the attendees table of an older event database the columns the attendee sync
     * writes that it lacks.
     */
    public void alterAttendeesTable() {
        SQLiteDatabase db = storageManager.getDatabase(DBContext.DBContextType.EVENT).getDatabase();
        Set<String> columns = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(attendees)", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            // Closed in finally so that a failing read does not leave the cursor open.
            cursor.close();
        }
        // Only missing columns are added, so a second call adds nothing; an already current table
        // is left as it is.
        for (String column : new String[]{"sort_key", "updated_by"}) {
            if (!columns.contains(column)) {
                db.execSQL("ALTER TABLE attendees ADD COLUMN " + column + " TEXT");
            }
        }
    }
}
