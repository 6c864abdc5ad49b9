/*
 * Serves the game tables (achievements, categories, game_info, rule_actions, player_progress,
 * player) through a content provider. A request URI is matched to a code, getTableName turns that
 * code into a table name, and item URIs also add a rowid filter to the selection. All reads and
 * writes go through the database helper that onCreate stores in a static field. Inserts and bulk
 * inserts notify the resolver on the request URI, and query cursors register for that same URI so
 * observers can reload.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class GameContentProvider extends ContentProvider {
	
	/**
	 * Static, so it holds the helper from the most recent onCreate; each operation calls
	 * getWritableDatabase on it, which opens the file on first use.
	 */
	private static GameDatabaseHelper database;
	
	/**
	 * Collection codes run 100 to 105 and item codes 200 to 205; query and delete treat any code
	 * at or above 200 as an item URI, so new item codes must stay above every collection code.
	 */
	private static final int			ALL_ACHIEVEMENTS_METHOD					= 100;
	private static final int			SINGLE_ACHIEVEMENT_METHOD					= 200;
	
	private static final int			ALL_CATEGORIES_METHOD					= 101;
	private static final int			SINGLE_CATEGORY_METHOD					= 201;
	
	private static final int			ALL_GAME_INFO_METHOD					= 102;
	private static final int			SINGLE_GAME_INFO_METHOD					= 202;
	
	private static final int			ALL_RULE_ACTIONS_METHOD					= 103;
	private static final int			SINGLE_RULE_ACTION_METHOD				= 203;
	
	private static final int			ALL_PLAYER_PROGRESSES_METHOD				= 104;
	private static final int			SINGLE_PLAYER_PROGRESS_METHOD			= 204;
	
	private static final int			ALL_PLAYERS_METHOD				= 105;
	private static final int			SINGLE_PLAYER_METHOD			= 205;
	
	
	/**
	 * URIs that match no pattern give NO_MATCH, and getTableName rejects them.
	 */
	private static final UriMatcher		uriMatcher						= new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("achievements"), ALL_ACHIEVEMENTS_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("achievements"), SINGLE_ACHIEVEMENT_METHOD);
		
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("categories"), ALL_CATEGORIES_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("categories"), SINGLE_CATEGORY_METHOD);
		
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("game_info"), ALL_GAME_INFO_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("game_info"), SINGLE_GAME_INFO_METHOD);
		
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("rule_actions"), ALL_RULE_ACTIONS_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("rule_actions"), SINGLE_RULE_ACTION_METHOD);
		
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("player_progress"), ALL_PLAYER_PROGRESSES_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("player_progress"), SINGLE_PLAYER_PROGRESS_METHOD);
		
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getBasePath("player"), ALL_PLAYERS_METHOD);
		uriMatcher.addURI("com.pelnenix.appTNsKg3FqhT.game.provider", getItemBasePath("player"), SINGLE_PLAYER_METHOD);
		
	}
	
	private static String getBasePath(String endpointName) {
		return "game/" + endpointName + "/";
	}
	
	private static String getItemBasePath(String endpointName) {
		// The "#" segment matches a number, so the item pattern for player accepts game/player/7,
		// where 7 is the row id.
		return getBasePath(endpointName) + "#";
	}
	
	public static Uri getUri(String endpointName) {
		return Uri.parse("content://com.pelnenix.appTNsKg3FqhT.game.provider/" + getBasePath(endpointName));
	}
	
	@Override
	public boolean onCreate() {
		// Called on the UI thread. Let's setup the database here
		database = new GameDatabaseHelper(getContext());
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The id segment of an item URI narrows the rows to that row, on top of the selection.
		String tableName = getTableName(uri);
		if (uriMatcher.match(uri) >= SINGLE_ACHIEVEMENT_METHOD) {
			// For game/player/7 with selection "event_oid = ?" and args {"e1"}, this yields
			// "(event_oid = ?) AND (rowid = ?)" with args {"e1", "7"}.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor;

		// db is declared as SQLiteDatabase, so for any non-null db this test is false and the
		// SQLiteInstrumentation call runs.
		if (!(db instanceof SQLiteDatabase)){
			cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}else {
			cursor = SQLiteInstrumentation.query(db,tableName, projection, selection, selectionArgs,null, null, sortOrder);
		}
		
		if(cursor != null) {
			// Ties the cursor to the request URI, so a notifyChange on that URI lets its observers
			// reload.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = getTableName(uri);
		
		SQLiteDatabase db = database.getWritableDatabase();

		long id;

		if (!(db instanceof SQLiteDatabase)){
			id = db.insert(tableName, null, values);
		}else{
			id = SQLiteInstrumentation.insert(db,tableName, null, values);
		}

		Uri newUri = Uri.EMPTY;
		// A failed insert returns -1; the caller then gets Uri.EMPTY and no change is notified.
		if(id >= 0) {
			// Table names equal endpoint names, so getUri(tableName) rebuilds the collection URI;
			// row 5 of player becomes .../game/player/5.
			newUri = ContentUris.withAppendedId(getUri(tableName), id);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return newUri;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = getTableName(uri);
		// An item URI deletes its own row only.
		if (uriMatcher.match(uri) >= SINGLE_ACHIEVEMENT_METHOD) {
			// For game/achievements/3 with a null selection, the where clause is just "rowid = ?"
			// with args {"3"}.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}
		
		SQLiteDatabase db = database.getWritableDatabase();

		int deleted;

		if (!(db instanceof SQLiteDatabase)){
			deleted = db.delete(tableName, selection, selectionArgs);
		}else {
			deleted = SQLiteInstrumentation.delete(db,tableName, selection, selectionArgs);
		}

		return deleted;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		String tableName = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		
		int numRowsProcessed = 0;
		
		// All rows share one transaction, so if insertOrThrow throws, every row inserted so far is
		// rolled back, the notification is skipped and the exception propagates.
		db.beginTransaction();
		try {
			
			for(ContentValues value : values) {
				long rowId;

				if (!(db instanceof SQLiteDatabase)){
					rowId = db.insertOrThrow(tableName, null, value);
				}else{
					rowId = SQLiteInstrumentation.insertOrThrow(db,tableName, null, value);
				}

				if(rowId < 0) {
					break;
				}
				
				++numRowsProcessed;
			}
			
			// The count starts at zero and only grows, so this branch runs whenever the loop ends
			// without throwing; three values, for example, commit once, notify once and return 3.
			if(numRowsProcessed >= 0) {
				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
		} finally {
			// Runs in finally so the transaction always ends, and it commits only if it was marked
			// successful.
			db.endTransaction();
		}
		
		return numRowsProcessed;
		
	}
	
	private String getTableName(Uri uri) {
		// Both the collection code and the item code of one endpoint map to the same table. An
		// unmatched URI throws IllegalArgumentException, and every caller runs this before
		// touching the database.
		int uriType = uriMatcher.match(uri);
		
		String tableName;
		switch (uriType) {
		case ALL_ACHIEVEMENTS_METHOD:
		case SINGLE_ACHIEVEMENT_METHOD:
			tableName = "achievements";
			break;
			
		case ALL_CATEGORIES_METHOD:
		case SINGLE_CATEGORY_METHOD:
			tableName = "categories";
			break;
			
		case ALL_GAME_INFO_METHOD:
		case SINGLE_GAME_INFO_METHOD:
			tableName = "game_info";
			break;
			
		case ALL_RULE_ACTIONS_METHOD:
		case SINGLE_RULE_ACTION_METHOD:
			tableName = "rule_actions";
			break;
			
		case ALL_PLAYER_PROGRESSES_METHOD:
		case SINGLE_PLAYER_PROGRESS_METHOD:
			tableName = "player_progress";
			break;
			
		case ALL_PLAYERS_METHOD:
		case SINGLE_PLAYER_METHOD:
			tableName = "player";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		return tableName;
	}
	
}
