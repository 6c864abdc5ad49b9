package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Runs work against the databases of StorageManager.
 */
public class DatabaseQueryHelper {

    private final StorageManager storageManager;

    DatabaseQueryHelper(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * Runs the transaction's work in one database transaction, committed when it returns true.
     */
    public boolean executeInTransaction(DBContext.DBContextType type, DBTransaction transaction) {
        SQLiteDatabaseHolder holder = storageManager.getDatabase(type);
        SQLiteDatabase db = holder.getDatabase();
        db.beginTransaction();
        try {
            boolean success = transaction.runWithDb(holder);
            if (success) {
                db.setTransactionSuccessful();
            }
            return success;
        } finally {
            db.endTransaction();
        }
    }
}
