/*
 * Drives EventGuideActivity under Robolectric against the stub server: its start from a deep-link
 * Intent, its lifecycle registrations, the drawer, log-out, the profile photo upload, launch
 * items, game-action alerts, the tablet user header and the start of messaging. setUp resets state
 * that lives for the whole process (the selected event e1, the current player, the survey service,
 * the broadcast manager), so one test does not leak into the next. Every activity is built through
 * start or added to controllers, so tearDown can wait for background work and then destroy it.
 * nextUrl, texts, entry, tap and alerts read what the activity launched or showed.
 */
package com.pelnenix.bearing.widget;

import static com.pelnenix.testing.TestSupport.await;
import static com.pelnenix.testing.TestSupport.idleMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.pollingsdk.client.SurveyHelper;
import com.pelnenix.testing.TestSupport;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private Application app;
    /**
     * Every activity a test builds goes here; tearDown destroys the ones that are still alive.
     */
    private final List<ActivityController<EventGuideActivity>> controllers = new ArrayList<>();
    private MessagingService messaging;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.enableFeatures("game");
        app = (Application) ApplicationDelegate.getContext();
        saveEvent("e1", 0);
        Event.setSelectedEvent("e1");
        messaging = TestSupport.bindMessagingService();
        Player.resetCurrentPlayer();
        SurveyHelper.stopSurveyService();
        // The manager is a process-wide singleton: receivers of other tests' activities stay in it.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /**
     * A preview value of 1 marks a preview event, which changes where log-out leads; saving the
     * same oid again with a new value changes it for later starts.
     */
    private static void saveEvent(String oid, int preview) {
        Event event = new Event();
        event.getValues().put("oid", oid);
        event.getValues().put("preview", preview);
        event.save();
    }

    /**
     * The token makes the app count the user as signed in, and the saved user u1 supplies the
     * name, ident and photo URL that the tablet header, the photo upload and log-out read.
     */
    private void signIn() {
        TestSupport.signIn("user-token");
        User user = new User();
        user.getValues().put("oid", "u1");
        user.getValues().put("ident", "ada");
        user.getValues().put("first_name", "Ada");
        user.getValues().put("last_name", "Byron");
        user.getValues().put("icon_url", "https://hub.vendor.example/photos/ada.jpg");
        user.save();
    }

    @After
    public void tearDown() throws Exception {
        // Background tasks are awaited before the activities are destroyed, so none of them
        // finishes later against a destroyed activity or during the next test.
        TestSupport.awaitBackgroundWork();
        for (ActivityController<EventGuideActivity> controller : controllers) {
            // Some tests destroy their activity themselves; those are skipped here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private ActivityController<EventGuideActivity> start(String url) {
        ActivityController<EventGuideActivity> controller = Robolectric.buildActivity(EventGuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        controllers.add(controller);
        return controller;
    }

    private String nextUrl(Activity activity) throws Exception {
        // The launch can follow background work, so the method polls with peek first;
        // getNextStartedActivity then removes the intent, and the next call sees the launch after
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Deep links carry their URL as data; intents without data are told apart by their action.
        return intent.getData() != null ? intent.getData().toString() : intent.getAction();
    }

    private static String texts(View view) {
        // Collects the text of every TextView depth-first, parent before children, with no
        // separator, so all the texts of one dialog become one string.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        // The instanceof test sits in the loop condition, so a view that is not a group adds only
        // its own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void startShowsTheScreenOfItsUrlForTheSelectedEvent() throws Exception {
        SurveyRespondentAccessToken token = new SurveyRespondentAccessToken();
        token.getValues().put("oid", "e1");
        token.getValues().put("access_token", "t");
        // The token expires one minute from now, so it is still valid and lets the survey service
        // start for e1.
        token.getValues().put("expires_at", System.currentTimeMillis() + 60000);
        token.save();
        EventGuideActivity activity = start("nx://game").get();
        assertEquals("e1", activity.getActiveEvent().getOid());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("access_handler"));
        // The URL picks the centre fragment; the game URL puts the game tabs in the centreFragment
        // slot.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("centerFragment") instanceof com.pelnenix.bearing.game.GameTabsFragment);
        assertTrue(SurveyHelper.isRunning());
        await(() -> Event.getSelectedEvent().hasAdHocPushNotificationServices(activity));
        // The event directory URL has no screen inside the guide, so createScreen gives null.
        assertNull(EventGuideActivity.createScreen(Uri.parse("nx://eventDirectory")));

        saveEvent("e2", 0);
        // An activeEvent extra takes precedence over the selected event, so this guide shows e2
        // while e1 stays selected.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://game"))
                .putExtra("com.pelnenix.activeEvent", (Event) Event.findFirstByOid(Event.class, "e2"));
        ActivityController<EventGuideActivity> controller = Robolectric.buildActivity(EventGuideActivity.class, other).setup();
        controllers.add(controller);
        assertEquals("e2", controller.get().getActiveEvent().getOid());

        // with no event selected, the guide starts without one and its task throws nothing
        Event.setSelectedEvent(null);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // The tasks run one at a time with their thrown exceptions recorded, and awaitTasks lets
        // every task finish before the list is checked, so a failure on a task thread cannot go
        // unseen.
        ThreadPoolExecutor tasks = TestSupport.serializeAsyncTasks(uncaught);
        assertNull(start("nx://eventDirectory").get().getActiveEvent());
        TestSupport.awaitTasks(tasks);
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void lifecycleRegistersReceiverAndObserversUntilStopped() throws Exception {
        ActivityController<EventGuideActivity> controller = start("nx://game");
        ContentResolver resolver = app.getContentResolver();
        // A game cursor that the launcher's action holds open observes player_progress too.
        TestSupport.awaitBackgroundWork();
        Uri eventUri = AppContentProvider.getEventUri(Event.getSelectedEvent());
        assertEquals(1, shadowOf(resolver).getContentObservers(eventUri).size());
        assertEquals(1, shadowOf(resolver).getContentObservers(GameContentProvider.getUri("player_progress")).size());
        await(() -> SurveyRespondentAccessToken.getRespondentAccessTokenForEvent("e1") != null);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The migration broadcast for e1 makes the map manager unpack e1, which the check on
        // getUnpackedEventOid confirms.
        broadcasts.sendBroadcast(new Intent("com.pelnenix.didMigrateDb").putExtra("oid", "e1"));
        // With the changed flag set, the survey-updated broadcast keeps or restarts the service.
        // The same steps after stop leave it stopped, which shows the receiver was unregistered.
        SurveyHelper.setAllowedSurveysChanged(true);
        broadcasts.sendBroadcast(new Intent("com.pelnenix.eventSurveyUpdated"));
        idleMain();
        assertEquals("e1", MapInflateManager.getInstance(app).getUnpackedEventOid());
        assertTrue(SurveyHelper.isRunning());

        // Pause and stop remove both content observers and the receiver; only destroy releases the
        // messaging service connection.
        controller.pause().stop();
        assertEquals(0, shadowOf(resolver).getContentObservers(eventUri).size());
        assertEquals(0, shadowOf(resolver).getContentObservers(GameContentProvider.getUri("player_progress")).size());
        SurveyHelper.stopSurveyService();
        SurveyHelper.setAllowedSurveysChanged(true);
        broadcasts.sendBroadcast(new Intent("com.pelnenix.eventSurveyUpdated"));
        idleMain();
        assertFalse(SurveyHelper.isRunning());
        controller.destroy();
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    private static TextView entry(EventGuideActivity activity, String label) {
        // The entries are the children of the phone drawer's first child, and each one is read as
        // a TextView; the method fails with an AssertionError when no entry has the label.
        ViewGroup drawer = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("drawerFragmentPhone").getView();
        ViewGroup entries = (ViewGroup) drawer.getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(label)) {
                return (TextView) entries.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** Taps the entry of the drawer that has the label; the open drawer shows it unless it is the diagnostic tool. */
    private static void tap(EventGuideActivity activity, String label) {
        // The label is the assertion message. Every entry except the diagnostic tool has to be on
        // screen in the open drawer; that one is GONE but can still be clicked.
        assertEquals(label, !label.equals("Diagnostic tool"), entry(activity, label).isShown());
        entry(activity, label).performClick();
    }

    @Test
    public void drawerEntriesReachTheMenuActionsAndLogOutReopensTheGuide() throws Exception {
        EventGuideActivity activity = start("nx://game").get();
        shadowOf(activity).clearNextStartedActivities();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(activity, "Log in");
        assertEquals("https://accounts.vendor.example/login", nextUrl(activity));
        tap(activity, "My Badge");
        assertEquals("nx://myBadge?listName=My%20Badge", nextUrl(activity));
        tap(activity, "Profile settings");
        assertEquals("nx://profileSettings", nextUrl(activity));
        tap(activity, "Account settings");
        assertEquals("nx://accountSettings", nextUrl(activity));
        tap(activity, "Edit profile photo");
        // Editing the photo starts a chooser for a result rather than a deep link, so nextUrl
        // cannot read it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        tap(activity, "Diagnostic tool");
        assertEquals("nx://debug", nextUrl(activity));
        tap(activity, "All events");
        assertEquals("nx://eventDirectory", nextUrl(activity));

        // With no active network, the app counts as offline, so Log in shows a "No connection"
        // dialog instead of navigating.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, "Log in");
        assertEquals("No connection", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        signIn();
        // A new guide is started after sign-in, so its drawer offers Log out in place of Log in.
        activity = start("nx://game").get();
        shadowOf(activity).clearNextStartedActivities();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(activity, "Log out");
        assertFalse(com.pelnenix.bearing.client.account.AuthenticationHelper.isAuthenticated());
        assertNull(User.getInstance().getIdent());
        assertEquals("nx://home", nextUrl(activity));
    }

    @Test
    public void logOutOfAPreviewEventReturnsToTheDirectoryAndActivityNavigationRebuildsTheTask() throws Exception {
        // With activity-based navigation, log-out from an event that is not a preview first opens
        // home and then the directory with FLAG_ACTIVITY_CLEAR_TASK, which rebuilds the task; a
        // preview event goes straight to the directory.
        TestSupport.enableFeatures("activity_based_navigation");
        EventGuideActivity activity = start("nx://game").get();
        shadowOf(activity).clearNextStartedActivities();
        activity.logOut();
        assertEquals("nx://home", nextUrl(activity));
        Intent directory = shadowOf(activity).getNextStartedActivity();
        assertEquals("nx://eventDirectory", directory.getData().toString());
        assertTrue((directory.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        saveEvent("e1", 1);
        activity = start("nx://game").get();
        shadowOf(activity).clearNextStartedActivities();
        activity.logOut();
        assertEquals("nx://eventDirectory", nextUrl(activity));
    }

    @Test
    public void editedProfilePhotoIsUploadedWithAProgressIndicatorAndShown() throws Exception {
        // The sw600dp qualifier selects the tablet layout, which holds the user icon view checked
        // at the end.
        RuntimeEnvironment.setQualifiers("sw600dp");
        signIn();
        EventGuideActivity activity = start("nx://game").get();
        activity.editProfilePhoto();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        // A three-byte temporary file comes back as the picked photo through receiveResult, as the
        // chooser would return it.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Running the pending transactions adds the progress indicator fragment before it is
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progress_indicator"));
        // The upload has finished once icon_url no longer holds the URL signIn saved, and the new
        // value must still point at the photos path.
        await(() -> !"https://hub.vendor.example/photos/ada.jpg".equals(User.getInstance().getValues().getAsString("icon_url")));
        assertTrue(User.getInstance().getValues().getAsString("icon_url").startsWith("https://hub.vendor.example/photos/"));
        await(() -> ((android.widget.ImageView) activity.findViewById(R.id.cc_user_icon_async)).getDrawable() != null);
    }

    @Test
    public void launchItemsAndTheDrawerLogAnalyticsAndNavigate() throws Exception {
        EventGuideActivity activity = start("nx://game").get();
        shadowOf(activity).clearNextStartedActivities();
        LaunchItem item = new LaunchItem();
        item.getValues().put("oid", "li1");
        item.getValues().put("url", "nx://schedule");
        item.getValues().put("app_url", "schedule");
        View view = new View(activity);
        // onClick reads the LaunchItem from the view's tag and opens its url; changing the url and
        // clicking again opens the new one.
        view.setTag(item);
        activity.onClick(view);
        assertEquals("nx://schedule", nextUrl(activity));
        item.getValues().put("url", "nx://fullTextSearch");
        activity.onClick(view);
        assertEquals("nx://fullTextSearch", nextUrl(activity));
        // Each click logs one launch_item_selected line under the AnalyticsEngine tag, so two
        // clicks give a count of 2.
        assertEquals(2, ShadowLog.getLogsForTag("AnalyticsEngine").stream().filter(log -> log.msg.startsWith("launch_item_selected")).count());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertTrue(ShadowLog.getLogsForTag("AnalyticsEngine").stream().anyMatch(log -> log.msg.startsWith("drawer_opened")));
        assertEquals(View.GONE, entry(activity, "Diagnostic tool").getVisibility());
    }

    /**
     * Inserts an achievement of event e1 worth the given points; its completion_title is the text
     * of the alert shown when it is completed.
     */
    private void achievement(String uid, String title, int points) {
        ContentValues achievement = new ContentValues();
        achievement.put("event_oid", "e1");
        achievement.put("uid", uid);
        achievement.put("category_uid", "basics");
        achievement.put("name", uid);
        achievement.put("completion_title", title);
        achievement.put("points", points);
        app.getContentResolver().insert(GameContentProvider.getUri("achievements"), achievement);
    }

    /** The texts of the alerts shown so far, sorted, once the queued tasks have run. */
    private static List<String> alerts(ThreadPoolExecutor tasks) throws Exception {
        // The tasks are awaited so that alerts from finished actions are on screen.
        // getShownDialogs keeps every dialog of the test, so the list grows from call to call; it
        // is sorted, so the order in which the dialogs appeared does not matter.
        TestSupport.awaitTasks(tasks);
        List<String> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            alerts.add(texts(dialog.getWindow().getDecorView()));
        }
        Collections.sort(alerts);
        return alerts;
    }

    @Test
    public void eachGameActionShowsThePointsItEarnedAndTheAchievementsItCompleted() throws Exception {
        achievement("welcome", "You made it!", 40);
        achievement("planner", "Planned!", 75);
        // Serial tasks run the player actions one at a time in order, which makes the alerts
        // predictable.
        ThreadPoolExecutor tasks = TestSupport.serializeAsyncTasks();
        EventGuideActivity activity = start("nx://game").get();
        // Starting the guide completes welcome, which shows two dialogs: one with its points and
        // one with its title.
        assertEquals(Arrays.asList("40 POINTS", "You made it!"), alerts(tasks));

        for (int i = 0; i < 2; i++) {
            activity.registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
        }
        // Two more session actions complete nothing, so the count stays at 2.
        assertEquals(2, alerts(tasks).size());
        activity.registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
        // The third action completes planner, which adds its 75-point dialog and its title dialog,
        // four in all.
        assertEquals(Arrays.asList("40 POINTS", "75 POINTS", "Planned!", "You made it!"), alerts(tasks));
        activity.registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
        start("nx://game");
        // A fourth action and a new guide bring no new alerts, so achievements already completed
        // are not shown again.
        assertEquals(4, alerts(tasks).size());
    }

    @Test
    public void tabletShowsTheSignedInUser() throws Exception {
        RuntimeEnvironment.setQualifiers("sw600dp");
        EventGuideActivity activity = start("nx://game").get();
        View userInfo = activity.findViewById(R.id.cc_event_extras_user_info_container);
        // The user header stays hidden while signed out; the userUpdated broadcast after sign-in
        // shows it with the full name and the icon.
        assertEquals(View.GONE, userInfo.getVisibility());
        signIn();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnenix.userUpdated"));
        idleMain();
        assertEquals(View.VISIBLE, userInfo.getVisibility());
        assertEquals("Ada Byron", ((TextView) activity.findViewById(R.id.cc_user_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_user_icon_async).getVisibility());
    }

    @Test
    public void pubnubStartsForASignedInUserOnTheAttendeeList() throws Exception {
        signIn();
        ActivityController<EventGuideActivity> controller = start("nx://game");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Messaging starts only once a saved attendee has the signed-in user's ident ada. This
        // first broadcast comes before that attendee exists, so nothing starts; stopping the guide
        // stops it again.
        broadcasts.sendBroadcast(new Intent("com.pelnenix.userAddedToAttendeeList"));
        idleMain();
        assertFalse(messaging.isPubnubRunning());
        com.pelnenix.bearing.client.model.Attendee attendee = new com.pelnenix.bearing.client.model.Attendee();
        attendee.getValues().put("oid", "a1");
        attendee.getValues().put("ident", "ada");
        attendee.save();
        broadcasts.sendBroadcast(new Intent("com.pelnenix.userAddedToAttendeeList"));
        idleMain();
        assertTrue(messaging.isPubnubRunning());
        controller.pause().stop();
        assertFalse(messaging.isPubnubRunning());
    }
}
