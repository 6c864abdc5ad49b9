/*
 * One unit of database work, handed the open database by DatabaseQueryHelper.executeInTransaction.
 */
package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Work done inside one transaction; returning true commits it.
 */
public interface DBTransaction {
    /**
     * Returning false, or throwing, rolls back everything done through db in this call.
     */
    boolean runWithDb(SQLiteDatabaseHolder db);
}
