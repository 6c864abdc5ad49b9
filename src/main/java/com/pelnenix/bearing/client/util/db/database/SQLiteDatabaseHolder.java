/*
 * Wraps an open SQLiteDatabase handed out by StorageManager and passed to transaction work.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open database of one context (app or event).
 */
public class SQLiteDatabaseHolder {

    /**
     * Owned by its SQLiteOpenHelper, which opens it and keeps it open.
     */
    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Within a long transaction, lets other threads waiting for the database run; returns true
     * when it did yield.
     */
    public boolean yieldIfContendedSafely() {
        return database.yieldIfContendedSafely();
    }
}
