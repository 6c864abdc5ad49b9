/*
 * Tests the game's storage and models under Robolectric. It covers the content provider behind
 * GameContentProvider URIs and GameDatabaseHelper's create and upgrade paths, which depend on the
 * "game" feature preference. It also covers the current-Player lifecycle and GameService sending
 * actions and storing the progress the server returns. Leaderboard JSON comes from the server or a
 * debug-settings override, and Achievement parsing, parceling and joining with rules are checked.
 * setUp starts the server, enables the feature and resets the current player so each test begins
 * with none.
 */
package com.pelnenix.bearing.game;

import static com.pelnenix.testing.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.bearing.game.model.json.LeaderboardJSON;
import com.pelnenix.bearing.game.service.GameService;
import com.pelnenix.testing.TestSupport;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.enableFeatures("game");
        resolver = ApplicationDelegate.getContext().getContentResolver();
        // The current player is held through static calls between tests; resetting it makes the
        // first loadCurrentPlayer here start from nothing.
        Player.resetCurrentPlayer();
    }

    /**
     * Builds ContentValues from alternating key/value arguments, storing each value as
     * String.valueOf. For example, row("uid", "c1", "position", 1) gives uid=c1 and position="1".
     * An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private static Uri uri(String table) {
        return GameContentProvider.getUri(table);
    }

    @Test
    public void gameStoreServesTablesByUriAndUpgradeRecreatesThem() {
        Uri basics = resolver.insert(uri("categories"), row("event_oid", "e1", "uid", "c1", "name", "Basics", "position", 1));
        assertNotEquals(Uri.EMPTY, basics);
        assertEquals(2, resolver.bulkInsert(uri("categories"), new ContentValues[]{
                row("event_oid", "e1", "uid", "c2", "name", "Social", "position", 2),
                row("event_oid", "e2", "uid", "c3", "name", "Other", "position", 1)}));
        try (Cursor cursor = resolver.query(uri("categories"), new String[]{"uid"}, "event_oid = ?", new String[]{"e1"}, "uid")) {
            assertEquals(2, cursor.getCount());
        }
        // an item URI, as insert returns it, reaches its row alone
        try (Cursor cursor = resolver.query(basics, new String[]{"uid"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(basics, null, null));
        assertEquals(1, resolver.delete(uri("categories"), "event_oid = ?", new String[]{"e2"}));
        // A path naming no known table is rejected with IllegalArgumentException instead of
        // returning a cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://com.pelnenix.appTNsKg3FqhT.game.provider/game/unknown/"), null, null, null, null));

        GameDatabaseHelper helper = new GameDatabaseHelper(ApplicationDelegate.getContext());
        helper.onUpgrade(helper.getWritableDatabase(), 3, 4);
        try (Cursor cursor = resolver.query(uri("categories"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void tablesComeOnceTheGameIsOnAfterTheFileWasMadeOrUpgradedWithoutIt() {
        Context context = ApplicationDelegate.getContext();
        SharedPreferences features = context.getSharedPreferences(ApplicationSettings.PREFERENCES, Context.MODE_PRIVATE);
        // version 0: a new file; version 3: an older file whose achievements table lacks most columns
        for (int version : new int[]{0, 3}) {
            // Deleting first gives every pass a clean file, so the first pass cannot leave tables
            // behind for the second.
            context.deleteDatabase("game.db");
            SQLiteDatabase file = context.openOrCreateDatabase("game.db", Context.MODE_PRIVATE, null);
            if (version > 0) {
                file.execSQL("CREATE TABLE achievements (uid varchar(255))");
            }
            file.setVersion(version);
            file.close();
            // commit writes the preference at once, so the helper opened next reads the feature as
            // off.
            features.edit().putBoolean("game", false).commit();
            new GameDatabaseHelper(context).getWritableDatabase().close();
            features.edit().putBoolean("game", true).commit();
            SQLiteDatabase db = new GameDatabaseHelper(context).getWritableDatabase();
            assertNotEquals(-1, db.insert("achievements", null, row("event_oid", "e1", "uid", "a1", "category_uid", "c1",
                    "name", "Enter", "completion_title", "Welcome")));
            db.close();
        }
    }

    @Test
    public void currentPlayerIsCreatedOnceAndCleared() throws Exception {
        offMain(() -> { Player.loadCurrentPlayer(resolver, "e1"); return null; });
        Player first = Player.getCurrentPlayer();
        assertEquals("e1", first.getEventOid());
        offMain(() -> { Player.loadCurrentPlayer(resolver, "e1"); return null; });
        assertEquals(first.getUUID(), Player.getCurrentPlayer().getUUID());
        offMain(() -> { Player.loadCurrentPlayer(resolver, "e2"); return null; });
        assertNotEquals(first.getUUID(), Player.getCurrentPlayer().getUUID());

        Player.clearCurrentPlayer(resolver);
        assertNull(Player.getCurrentPlayer());
        try (Cursor cursor = resolver.query(uri("player"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void playerActionStoresTheProgressTheServerComputed() throws Exception {
        offMain(() -> { Player.loadCurrentPlayer(resolver, "e1"); return null; });
        Player player = Player.getCurrentPlayer();
        GameService service = Robolectric.buildService(GameService.class).create().get();
        for (PlayerAction.TriggerName trigger : new PlayerAction.TriggerName[]{
                PlayerAction.TriggerName.VIEW_EVENT_GUIDE, PlayerAction.TriggerName.ADD_SESSION}) {
            Intent intent = new Intent().putExtra("event_oid", "e1").putExtra("player_uuid", player.getUUID())
                    .putExtra("player_access_token", player.getAccessToken())
                    .putExtra("player_action", new PlayerAction(new PlayerAction.Trigger(trigger)).toString());
            // Each start id is the trigger's ordinal, so the id the service last stopped with
            // shows which intent it finished last.
            service.onStartCommand(intent, 0, trigger.ordinal());
        }
        // The service stops itself with the start id of each intent it has handled.
        TestSupport.await(() -> shadowOf(service).getStopSelfId() == PlayerAction.TriggerName.ADD_SESSION.ordinal());
        // The server completed "welcome" for VIEW_EVENT_GUIDE, and the service must have stored
        // that progress; ADD_SESSION completed nothing.
        PlayerProgress done = PlayerProgress.loadCompletedProgress(resolver, "e1", player.getUUID(), PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
        assertEquals("welcome", done.getAchievementUid());
        assertNull(PlayerProgress.loadCompletedProgress(resolver, "e1", player.getUUID(), PlayerAction.TriggerName.ADD_SESSION));
    }

    @Test
    public void leaderboardComesFromTheServerOrTheDebugMock() throws Exception {
        Event.setSelectedEvent("board-event");
        offMain(() -> { Player.loadCurrentPlayer(resolver, "board-event"); return null; });
        JSONObject json = offMain(() -> new LeaderboardJSON().requestJson());
        List<LeaderboardPlayer> players = LeaderboardPlayer.loadForLeaderboard(json.getJSONArray("leaderboard"));
        assertEquals(1, players.get(0).getRank());

        LeaderboardJSON mocked = new LeaderboardJSON();
        String url = mocked.getUrl();
        DebugApplicationSettings.SHARED_PREFERENCES.edit().putString(url, "{\"me\":{\"rank\":3,\"score\":40}}").commit();
        Me me = Me.loadForLeaderboard(mocked.requestJson().getJSONObject("me"));
        assertTrue(me.isInTop10());
        DebugApplicationSettings.SHARED_PREFERENCES.edit().putString(url, "{broken").commit();
        assertNull(new LeaderboardJSON().requestJson());
    }

    @Test
    public void achievementsParseLoadParcelAndJoinTheirRules() throws Exception {
        JSONArray json = new JSONArray("[{\"uid\":\"a1\",\"category_uid\":\"c1\",\"name\":\"First\",\"completion_title\":\"Done!\","
                + "\"completion_text\":\"Tip\",\"points\":50,\"position\":2},{\"uid\":\"a2\",\"category_uid\":\"c1\",\"name\":\"Second\","
                + "\"completion_title\":\"Again\",\"completion_text\":\"\",\"points\":10,\"position\":1}]");
        resolver.bulkInsert(uri("achievements"), Achievement.parse("e1", json));
        json.getJSONObject(1).remove("points");
        assertThrows(JSONException.class, () -> Achievement.parse("e1", json));

        Achievement loaded = Achievement.load(resolver, "a1");
        assertEquals(50, loaded.getPoints());
        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals("Done!", Achievement.CREATOR.createFromParcel(parcel).getTitle());

        resolver.bulkInsert(uri("rule_actions"), new ContentValues[]{
                row("event_oid", "e1", "achievement_uid", "a1", "trigger_name", "ADD_SESSION", "times", 3),
                row("event_oid", "e1", "achievement_uid", "a2", "trigger_name", "TAKE_NOTE", "times", 1)});
        resolver.insert(uri("categories"), row("event_oid", "e1", "uid", "c1", "name", "Basics", "position", 1));
        // Both cursors are sorted by achievement uid (uid and achievement_uid) before they are
        // passed to the join.
        Cursor achievements = resolver.query(uri("achievements"), new String[]{"uid", "points", "name", "category_uid", "position"}, null, null, "uid");
        Cursor rules = resolver.query(uri("rule_actions"), new String[]{"achievement_uid", "times"}, null, null, "achievement_uid");
        Map<String, List<AchievementRule>> byCategory = AchievementRule.loadForAchievementsList(achievements, rules);
        // Within c1 the rules come back ordered by position: a2 ("Second", position 1) comes
        // before a1 (position 2), which carries the 3 times from its rule row.
        assertEquals("Second", byCategory.get("c1").get(0).getName());
        assertEquals(3, byCategory.get("c1").get(1).getTimes());
        List<Category> categories = Category.loadForAchievementsList(resolver.query(uri("categories"), new String[]{"uid", "name"}, null, null, null));
        assertEquals("Basics", categories.get(0).getName());
    }
}
