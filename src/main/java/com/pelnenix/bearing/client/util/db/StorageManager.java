/*
 * Keeps one SQLiteOpenHelper for each database file, creating it on the first request for that
 * file. The app database and the database of the selected event are chosen by context type. A new
 * file is filled with the tables from every schema asset of its folder. Each call returns a fresh
 * holder around the helper's writable database.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's database (app.db) and each event's (event_OID.db). A new database gets the
 * tables of its context from the schema files in assets/schema/app and assets/schema/event, one
 * table a file.
 */
public class StorageManager {

    /**
     * Passed to each helper; onUpgrade does nothing, so a change here changes no existing table.
     */
    private static final int VERSION = 1;
    /**
     * Guarded by getInstance's synchronization.
     */
    private static StorageManager instance;

    private final Context context;
    /**
     * Keyed by file name, so each event database keeps its own helper after the selected event
     * changes.
     */
    private final Map<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();
    /**
     * Shares this manager, so its work goes to the databases opened here.
     */
    private final DatabaseQueryHelper databaseQueryHelper = new DatabaseQueryHelper(this);

    private StorageManager(Context context) {
        this.context = context;
    }

    /** One manager for the running application. */
    public static synchronized StorageManager getInstance() {
        // A manager is replaced when the application context differs from the one it was built
        // with, which also discards its cached helpers.
        if (instance == null || instance.context != ApplicationDelegate.getContext()) {
            instance = new StorageManager(ApplicationDelegate.getContext());
        }
        return instance;
    }

    public DatabaseQueryHelper getDatabaseQueryHelper() {
        return databaseQueryHelper;
    }

    /** The app's database, or the selected event's. */
    public synchronized SQLiteDatabaseHolder getDatabase(DBContext.DBContextType type) {
        // Any type other than APP uses the event schema folder and an event database.
        final String folder = type == DBContext.DBContextType.APP ? "app" : "event";
        // For example, a selected event with oid "abc" gives event_abc.db; a change of selected
        // event switches files on the next call.
        String name = type == DBContext.DBContextType.APP ? "app.db" : "event_" + Event.getSelectedEventOid() + ".db";
        SQLiteOpenHelper helper = helpers.get(name);
        if (helper == null) {
            // onCreate runs only when the database file does not exist yet.
            helper = new SQLiteOpenHelper(context, name, null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    try {
                        // Runs every file of the folder in the order the asset list returns, so a
                        // file must not depend on a table created by a later one.
                        for (String file : context.getAssets().list("schema/" + folder)) {
                            try (InputStream in = context.getAssets().open("schema/" + folder + "/" + file)) {
                                // Each file's whole UTF-8 text is passed to execSQL, which runs
                                // one statement, so a file holds a single statement.
                                db.execSQL(new String(FilesystemUtil.readAll(in), StandardCharsets.UTF_8));
                            }
                        }
                    } catch (IOException e) {
                        // Turns a read failure into an unchecked error, so opening the database
                        // fails instead of leaving it without tables.
                        throw new IllegalStateException("Unable to read the " + folder + " schema", e);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // Cached before the first open; a failed onCreate is not cached as a failure, and the
            // next open runs it again.
            helpers.put(name, helper);
        }
        // The helper reuses its open database, so repeated calls share one connection.
        return new SQLiteDatabaseHolder(helper.getWritableDatabase());
    }
}
