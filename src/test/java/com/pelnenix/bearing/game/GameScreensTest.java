/*
 * Drives the game screens of EventGuideActivity, opened by an ACTION_VIEW intent on the game link,
 * against the game server. setUp stores and selects a new event per test, named with nanoTime so
 * rows and server state from other tests never match it, and resets the current player. Helpers
 * insert rows for that event, send raw requests as a player, and switch to the leaderboard tab.
 * Tests serialize AsyncTasks onto one executor so they can wait for the screen's loads. They then
 * check the progress tab, the leaderboard rows, and that failed or late work ends without uncaught
 * errors or new dialogs.
 */
package com.pelnenix.bearing.game;

import static com.pelnenix.testing.TestSupport.idleMain;
import static com.pelnenix.testing.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.json.JSONRequester;
import com.pelnenix.bearing.game.model.json.LeaderboardJSON;
import com.pelnenix.bearing.widget.EventGuideActivity;
import com.pelnenix.testing.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    private ContentResolver resolver;
    private String event;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.enableFeatures("game");
        resolver = ApplicationDelegate.getContext().getContentResolver();
        event = "game-" + System.nanoTime();
        Event stored = new Event();
        stored.getValues().put("oid", event);
        stored.save();
        Event.setSelectedEvent(event);
        Player.resetCurrentPlayer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Every row gets this test's event_oid first, then the alternating key/value pairs, each
     * stored as String.valueOf.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        values.put("event_oid", event);
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        resolver.insert(GameContentProvider.getUri(table), values);
    }

    private EventGuideActivity start() {
        return Robolectric.buildActivity(EventGuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("nx://game"))).setup().get();
    }

    /**
     * An anonymous JSONRequester with a fixed URL; its Access-Token header is
     * String.valueOf(token), so a null token is sent as the text "null". The request runs off the
     * main thread.
     */
    private static JSONObject request(final String url, String token, JSONObject body) throws Exception {
        return offMain(() -> new JSONRequester(Collections.singletonMap("Access-Token", String.valueOf(token))) {
            @Override
            public String getUrl() {
                return url;
            }
        }.requestJson(body));
    }

    /**
     * Switches to tab 1 and idles the main looper so the fragment attaches. It then finds the
     * "leaderboard" child fragment inside the center fragment and waits until its list has an
     * adapter, which is set only after loading.
     */
    private RecyclerView.Adapter<?> leaderboard(EventGuideActivity activity) throws Exception {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idleMain();
        RecyclerView list = ((LeaderboardFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment")
                .getChildFragmentManager().findFragmentByTag("leaderboard")).recyclerView;
        TestSupport.await(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void myProgressTabShowsCategoriesWithTheirRulesAndThemedTabsWithABadge() throws Exception {
        insert("categories", "uid", "basics", "name", "Basics", "position", 1);
        insert("categories", "uid", "social", "name", "Social", "position", 2);
        insert("categories", "uid", "explorer", "name", "Explorer", "position", 3);
        insert("achievements", "uid", "a3", "category_uid", "explorer", "name", "Look", "completion_title", "t", "points", 5, "position", 1);
        insert("rule_actions", "achievement_uid", "a3", "trigger_name", "VIEW_SCHEDULE", "times", 0);
        insert("achievements", "uid", "a2", "category_uid", "basics", "name", "Plan", "completion_title", "t", "points", 30, "position", 2);
        insert("achievements", "uid", "a1", "category_uid", "basics", "name", "Enter", "completion_title", "t", "points", 10, "position", 1);
        insert("rule_actions", "achievement_uid", "a1", "trigger_name", "VIEW_EVENT_GUIDE", "times", 1);
        insert("rule_actions", "achievement_uid", "a2", "trigger_name", "ADD_SESSION", "times", 3);
        for (int i = 0; i < 2; i++) {
            offMain(() -> Player.getInstance(PlayerAction.TriggerName.RATE_SESSION));
        }
        insert("player_progress", "player_uuid", "p", "achievement_uid", "planner", "trigger_name", "ADD_SESSION", "total", 3, "completed", 3);
        // Serializing AsyncTasks before the launch lets awaitTasks wait for every load the screen
        // starts.
        ThreadPoolExecutor tasks = TestSupport.serializeAsyncTasks();
        EventGuideActivity activity = start();
        TestSupport.awaitTasks(tasks);
        View progress = activity.getSupportFragmentManager().findFragmentByTag("centerFragment").getView();
        TextView badge = (TextView) progress.findViewById(R.id.notifications_badge_count);
        // Only "welcome", of the launcher's action: critic has one of its two rules, planner is another player's.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        ExpandableListAdapter adapter = findList(progress).getExpandableListAdapter();
        // Basics lists its two achievements, and Social none.
        assertEquals(3, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        // a category is checked once each of its rules is complete
        for (int group = 0; group < 3; group++) {
            View row = adapter.getGroupView(group, false, null, findList(progress));
            assertEquals(group == 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.my_progress_category_checkmark).getVisibility());
        }
        View firstRule = adapter.getChildView(0, 0, false, null, findList(progress));
        assertEquals("Enter", ((TextView) firstRule.findViewById(R.id.my_progress_achievement_name)).getText().toString());
        // The tab strip's background must match the action bar's color.
        assertEquals(((ColorDrawable) ((View) activity.findViewById(android.R.id.tabs)).getBackground()).getColor(),
                activity.getActionBarBackgroundColor());

        MyProgressFragment myProgress = (MyProgressFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment")
                .getChildFragmentManager().findFragmentByTag("progress");
        // When not signed in, the progress tab shows a log-in button, and clicking it starts an
        // activity on the login URL.
        assertEquals(View.VISIBLE, myProgress.logInButton.getVisibility());
        myProgress.logInButton.performClick();
        assertEquals("https://accounts.vendor.example/login", shadowOf(activity).getNextStartedActivity().getData().toString());

        TestSupport.signIn("user-token");
        // After signing in, a freshly built screen hides the button.
        activity = start();
        assertEquals(View.GONE, ((MyProgressFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment")
                .getChildFragmentManager().findFragmentByTag("progress")).logInButton.getVisibility());
    }

    @Test
    public void leavingTheGameScreenBeforeItsTasksRunThrowsNothing() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        ThreadPoolExecutor tasks = TestSupport.serializeAsyncTasks(uncaught);
        CountDownLatch hold = new CountDownLatch(1);
        tasks.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Robolectric.buildActivity(EventGuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("nx://game")))
                .setup().pause().stop().destroy();
        hold.countDown();
        TestSupport.awaitTasks(tasks);
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void aPlayerActionWhoseRequestFailsIsDroppedOfflineAndWithARefusedToken() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        ThreadPoolExecutor tasks = TestSupport.serializeAsyncTasks(uncaught);
        start();
        TestSupport.awaitTasks(tasks);
        String stored = storedProgress();
        assertTrue(stored, stored.contains("welcome=1;"));
        int alerts = ShadowDialog.getShownDialogs().size();

        ConnectivityManager connectivity = (ConnectivityManager) ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        TestSupport.awaitTasks(tasks);
        assertEquals(stored, storedProgress());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String uuid = Player.getCurrentPlayer().getUUID();
        // Replaces the stored player with the same UUID but the token "refused". Resetting the
        // in-memory player makes the next launch read that row.
        resolver.delete(GameContentProvider.getUri("player"), "event_oid = ?", new String[]{event});
        insert("player", "uuid", uuid, "anonymous_access_token", "refused");
        Player.resetCurrentPlayer();
        start();
        TestSupport.awaitTasks(tasks);
        assertEquals(stored, storedProgress());
        assertEquals(Collections.emptyList(), uncaught);
        assertEquals(alerts, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Renders this event's progress as "uid=completed;" entries sorted by uid, for example
     * "welcome=1;", so two snapshots can be compared as strings.
     */
    private String storedProgress() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver.query(GameContentProvider.getUri("player_progress"), new String[]{"achievement_uid", "completed"},
                "event_oid = ?", new String[]{event}, "achievement_uid")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('=').append(cursor.getInt(1)).append(';');
            }
        }
        return rows.toString();
    }

    /**
     * Depth-first search returning the first ExpandableListView in the tree, or null. The loop
     * condition rechecks instanceof, so a leaf view ends the search at once.
     */
    private static ExpandableListView findList(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void leaderboardTabShowsTheTopTenAndTheCurrentPlayer() throws Exception {
        String game = "https://game.staging.vendor.example/games/" + event;
        for (int i = 0; i < 11; i++) {
            JSONObject player = request(game + "/players", null, new JSONObject()).getJSONObject("player");
            request(game + "/players/" + player.getString("uuid") + "/actions", player.getString("anonymous_access_token"),
                    new JSONObject("{\"player_actions\":[{\"uuid\":\"x" + i + "\",\"trigger_name\":\"VIEW_EVENT_GUIDE\"}]}"));
        }
        RecyclerView.Adapter<?> rows = leaderboard(start());
        assertEquals(12, rows.getItemCount());
        assertEquals(4, rows.getItemViewType(11));

        TestSupport.signIn("user-token");
        rows = leaderboard(start());
        assertEquals(13, rows.getItemCount());
        assertEquals(2, rows.getItemViewType(11));
        assertEquals(3, rows.getItemViewType(12));

        // The debug preference keyed by the leaderboard URL replaces the server's answer for the
        // next screen.
        DebugApplicationSettings.SHARED_PREFERENCES.edit().putString(new LeaderboardJSON().getUrl(), "{\"leaderboard\":[]}").commit();
        rows = leaderboard(start());
        assertEquals(1, rows.getItemCount());
        assertEquals(4, rows.getItemViewType(0));
    }
}
