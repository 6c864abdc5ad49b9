package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Opens game.db at VERSION. Raising VERSION triggers onUpgrade, which drops and recreates every
 * game table.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {
		
	private static final int VERSION	= 4;
	private static final String DB_NAME	= "game.db";
	
	public GameDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper calls onCreate only for a new file. If the game feature is off then,
		// the file is stamped with this version without tables, and onOpen makes them once the
		// feature is on.
		if (ApplicationSettings.isFeatureEnabled("game")) {

			if (!(database instanceof SQLiteDatabase)){
				// Tables link only by the event_oid and uid values. No primary or foreign key is
				// declared, so duplicate and orphan rows are accepted.
				database.execSQL("CREATE TABLE achievements ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "uid varchar(255) NOT NULL,"
											+ "category_uid  varchar(255) NOT NULL," //cat table foreign key
											+ "name varchar(255) NOT NULL,"
											+ "completion_title varchar(255) NOT NULL,"
											+ "completion_text text,"
											+ "points INTEGER,"
											+ "position INTEGER)");
			}else {
				SQLiteInstrumentation.execSQL(database, "CREATE TABLE achievements ("
															+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
															+ "uid varchar(255) NOT NULL,"
															+ "category_uid  varchar(255) NOT NULL," //cat table foreign key
															+ "name varchar(255) NOT NULL,"
															+ "completion_title varchar(255) NOT NULL,"
															+ "completion_text text,"
															+ "points INTEGER,"
															+ "position INTEGER)");
			}
			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("CREATE TABLE categories ("
											+ "event_oid varchar(255) NOT NULL,"
											+ "uid varchar(255) NOT NULL,"
											+ "name varchar(255) NOT NULL,"
											+ "position INTEGER)");
			}else{
				SQLiteInstrumentation.execSQL(database,"CREATE TABLE categories ("
											+ "event_oid varchar(255) NOT NULL,"
											+ "uid varchar(255) NOT NULL,"
											+ "name varchar(255) NOT NULL,"
											+ "position INTEGER)");
			}

			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("CREATE TABLE game_info ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "enabled INTEGER,"
											+ "ends_at datetime,"
											+ "end_date datetime,"
											+ "end_time datetime,"
											+ "time_zone varchar(255))");
			}else{
				SQLiteInstrumentation.execSQL(database,"CREATE TABLE game_info ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "enabled INTEGER,"
											+ "ends_at datetime,"
											+ "end_date datetime,"
											+ "end_time datetime,"
											+ "time_zone varchar(255))");
			}

			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("CREATE TABLE rule_actions("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "achievement_uid varchar(255) NOT NULL," //achievement_table foreign key
											+ "trigger_name varchar(255) NOT NULL,"
											+ "times INTEGER)");
			}else{
				SQLiteInstrumentation.execSQL(database,"CREATE TABLE rule_actions("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "achievement_uid varchar(255) NOT NULL," //achievement_table foreign key
											+ "trigger_name varchar(255) NOT NULL,"
											+ "times INTEGER)");
			}

			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("CREATE TABLE player ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "uuid varchar(255) NOT NULL,"
											+ "anonymous_access_token varchar(255) NOT NULL"
											+ ")");
			}else{
				SQLiteInstrumentation.execSQL(database,"CREATE TABLE player ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "uuid varchar(255) NOT NULL,"
											+ "anonymous_access_token varchar(255) NOT NULL"
											+ ")");
			}

			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("CREATE TABLE player_progress ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "player_uuid varchar(255) NOT NULL,"
											+ "achievement_uid varchar(255) NOT NULL," //achievement_table foreign key
											+ "trigger_name varchar(255) NOT NULL,"
											+ "total INTEGER,"
											+ "completed INTEGER,"
											+ "created_at datetime,"
											+ "updated_at datetime,"
											+ "updated_by varchar(255) DEFAULT ('S'),"
											+ "last_sync datetime" //latest sync time
											+ ")");
			}else{
				SQLiteInstrumentation.execSQL(database,"CREATE TABLE player_progress ("
											+ "event_oid varchar(255) NOT NULL," //eventTable foreign key
											+ "player_uuid varchar(255) NOT NULL,"
											+ "achievement_uid varchar(255) NOT NULL," //achievement_table foreign key
											+ "trigger_name varchar(255) NOT NULL,"
											+ "total INTEGER,"
											+ "completed INTEGER,"
											+ "created_at datetime,"
											+ "updated_at datetime,"
											+ "updated_by varchar(255) DEFAULT ('S'),"
											+ "last_sync datetime" //latest sync time
											+ ")");
			}
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The tables are dropped even with the feature off, so no old schema outlives an upgrade;
		// onCreate makes them again only with the feature on, else onOpen does once it is on.
		// Tables are dropped, not migrated, so every upgrade loses the stored achievements,
		// players and progress.
		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS achievements");
		}else {
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS achievements");
		}
		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS categories");
		}else{
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS categories");
		}

		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS game_info");
		}else{
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS game_info");
		}

		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS rule_actions");
		}else{
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS rule_actions");
		}

		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS player");
		}else{
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS player");
		}

		// user_progress is dropped only on upgrades from version 1.
		if(oldVersion == 1) {
			if (!(database instanceof SQLiteDatabase)){
				database.execSQL("DROP TABLE IF EXISTS user_progress");
			}else{
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS user_progress");
			}
		}

		if (!(database instanceof SQLiteDatabase)){
			database.execSQL("DROP TABLE IF EXISTS player_progress");
		}else{
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS player_progress");
		}
		// Must run after the drops, because the CREATE TABLE statements lack IF NOT EXISTS and
		// would fail on a table that remains.
		onCreate(database);
	}

	@Override
	public void onOpen(SQLiteDatabase database) {
		// A file created or upgraded while the game feature was off has no tables yet.
		if (ApplicationSettings.isFeatureEnabled("game")
				&& DatabaseUtils.queryNumEntries(database, "sqlite_master", "type = 'table' AND name = ?", new String[]{"achievements"}) == 0) {
			onCreate(database);
		}
	}
}
