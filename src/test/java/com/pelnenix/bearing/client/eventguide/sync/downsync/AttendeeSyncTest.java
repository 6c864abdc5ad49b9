/*
 * Tests AttendeeSync under Robolectric against HubServerStub in two modes: the paged list sync,
 * and the directory sync once the android_attendee_directory feature is on. Each test stores and
 * selects an event and seeds the server with attendee rows. It then runs a sync that reports
 * through a Messenger whose main-looper handler records each message object in done. A run counts
 * as finished when the sync instance itself appears in done; the test then checks stored
 * attendees, event settings, broadcasts and status codes. setUp starts the server, and tearDown
 * waits for background work so requests from one test cannot reach the next.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import static com.pelnenix.testing.TestSupport.idleMain;
import static com.pelnenix.testing.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingService;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.EventGuideActivity;
import com.pelnenix.stubs.server.HubServerStub;
import com.pelnenix.testing.TestSupport;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AttendeeSyncTest {

    /**
     * Receives message.obj from every message sent to messenger. Tests treat the sync instance
     * showing up here as the completion signal, and count repeats with Collections.frequency to
     * prove a run finishes exactly once.
     */
    private final List<Object> done = new ArrayList<>();
    private Messenger messenger;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        context = ApplicationDelegate.getContext();
        // The handler is bound to the main looper, so done only grows while that looper is idled
        // or awaited; the callback returns the result of List.add, which marks each message as
        // handled.
        messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> done.add(message.obj)));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Stores an event with its oid and a secret built from it, then selects it. When attendees is
     * positive it also puts that many rows on the server in "browse" display mode; for example, 3
     * gives oids a0..a2 with idents id0..id2. With 0 no rows are put, and the error test then
     * expects HTTP 404 for that event.
     */
    private static void selectEvent(String oid, int attendees) throws Exception {
        Event event = new Event();
        event.getValues().put("oid", oid);
        event.getValues().put("event_secret", "secret-" + oid);
        event.save();
        Event.setSelectedEvent(oid);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < attendees; i++) {
            rows.put(new JSONObject().put("oid", "a" + i).put("ident", "id" + i)
                    .put("first_name", "First" + i).put("last_name", "Last" + i));
        }
        if (attendees > 0) {
            HubServerStub.putAttendees(oid, "browse", rows);
        }
    }

    /** Starts a sync; the list sync returns when done, the directory sync at once. */
    private AttendeeSync sync(int memoryClass) throws Exception {
        // Sets the memory class the device reports before the sync object is built; the tests only
        // use 64 and 128.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(memoryClass);
        AttendeeSync sync = new AttendeeSync();
        // Calling sync off the main thread keeps the main looper free, so the handler can still
        // record the completion message.
        offMain(() -> {
            sync.sync(messenger);
            return null;
        });
        return sync;
    }

    private void awaitDone(AttendeeSync sync) throws Exception {
        // Polls until this exact sync instance has been posted back.
        TestSupport.await(() -> done.contains(sync));
    }

    private static Attendee stored(String oid) {
        return (Attendee) SyncObject.findFirstByOid(Attendee.class, oid);
    }

    private static int storedCount() {
        // Counts what find returns with no selection, arguments or order; after the selected event
        // changes to one with nothing stored, this reads 0.
        return SyncObject.find(Attendee.class, null, null, null).size();
    }

    @Test
    public void directorySyncLoadsAllPagesOnceThroughTheConsumer() throws Exception {
        // 450 attendees in directory mode; the saved user's ident id7 matches attendee a7, so the
        // added-user broadcast must fire exactly once over all pages.
        TestSupport.enableFeatures("android_attendee_directory");
        selectEvent("directory", 450);
        User user = new User();
        user.getValues().put("oid", "u1");
        user.getValues().put("ident", "id7");
        user.save();
        AtomicInteger userAdded = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                userAdded.incrementAndGet();
            }
        }, new IntentFilter("com.pelnenix.userAddedToAttendeeList"));
        List<Object> refused = new ArrayList<>();

        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(128);
        AttendeeSync sync = new AttendeeSync();
        // Both calls run on the test thread against the same instance, and the second starts while
        // the first is still going; its messenger must receive nothing.
        sync.sync(messenger);
        sync.sync(new Messenger(new Handler(Looper.getMainLooper(), message -> refused.add(message))));
        // The first page's answer lists 4 remaining pages: requesting them a second apart blocks no main-looper task.
        long[] blocked = {0, System.currentTimeMillis()}; // the longest main-looper idle, and when the last one ended
        // Each poll stores the gap since the previous poll in blocked[0] if it is the longest yet.
        // A gap of 2000 ms or more means the main looper was held up while pages were fetched.
        TestSupport.await(() -> {
            long now = System.currentTimeMillis();
            blocked[0] = Math.max(blocked[0], now - blocked[1]);
            blocked[1] = now;
            return done.contains(sync);
        });
        assertTrue("main looper blocked " + blocked[0] + " ms", blocked[0] < 2000);
        // Sleeping and then idling the main looper gives any late, duplicate completion message
        // time to arrive before the count below.
        Thread.sleep(300);
        idleMain();

        assertEquals(1, Collections.frequency(done, sync));
        assertTrue(refused.isEmpty());
        assertEquals(450, storedCount());
        assertEquals(1, userAdded.get());
        // An empty remaining-URL list shows every page was consumed, and a next-sync URL with a
        // since= parameter is saved for an incremental run.
        assertEquals("[]", EventSetting.settingValueForName("attendeeRemainingUrls"));
        assertTrue(EventSetting.settingValueForName("attendeeNextSync").contains("since="));
        assertEquals("browse", EventSetting.settingValueForName("attendee_list_display_mode"));
    }

    @Test
    public void sequentialDirectorySyncThenNextSyncAppliesChangesAndRemovals() throws Exception {
        TestSupport.enableFeatures("android_attendee_directory");
        selectEvent("directory-sequential", 150);
        awaitDone(sync(64));
        assertEquals(150, storedCount());

        // Waiting over a second before changing rows makes them stamped later than the first run.
        Thread.sleep(1100);
        HubServerStub.putAttendees("directory-sequential", null, new JSONArray().put(new JSONObject().put("oid", "a3").put("ident", "id3")
                .put("first_name", "Changed")).put(new JSONObject().put("oid", "a5").put("removed", true)));
        awaitDone(sync(64));
        assertEquals(149, storedCount());
        assertNull(stored("a5"));
        assertEquals("Changed", stored("a3").getValues().getAsString("first_name"));
    }

    @Test
    public void pagedListSyncFollowsPagingThenAsksSinceTheNewestUpdate() throws Exception {
        selectEvent("list", 150);
        AtomicInteger notified = new AtomicInteger();
        Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "attendees").build();
        context.getContentResolver().registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified.incrementAndGet();
            }
        });
        AttendeeSync sync = sync(128);
        awaitDone(sync);
        assertEquals("status " + sync.getStatusCode(), 150, storedCount());
        assertEquals(1, Collections.frequency(done, sync));
        assertEquals(1, notified.get());
        assertEquals("S", stored("a1").getValues().getAsString("updated_by"));

        Thread.sleep(1100);
        // a1 is deleted only locally; the next run asks only for changes, so a1 is not fetched
        // again, while the server's change to a3 is applied.
        stored("a1").delete();
        HubServerStub.putAttendees("list", null, new JSONArray().put(new JSONObject().put("oid", "a3").put("ident", "id3").put("first_name", "Changed")));
        awaitDone(sync(128));
        assertNull(stored("a1"));
        assertEquals("Changed", stored("a3").getValues().getAsString("first_name"));

        // selected, but its event is no longer stored: one page is asked for, and the run ends
        Event.setSelectedEvent("list-gone");
        HubServerStub.putAttendees("list-gone", null, new JSONArray().put(new JSONObject().put("oid", "a0").put("ident", "id0")));
        // Zero rows: nothing from list-gone is stored, because its event record was never saved.
        awaitDone(sync(128));
        assertEquals(0, storedCount());
    }

    @Test
    public void launcherSyncsItsEventInBothModesStartsPubnubThenFetchesOnlyChanges() throws Exception {
        MessagingService messaging = TestSupport.bindMessagingService();
        TestSupport.signIn("token");
        User user = new User();
        user.getValues().put("oid", "u1");
        user.getValues().put("ident", "id1");
        user.save();
        for (String event : new String[] {"launch-list", "launch-directory"}) {
            selectEvent(event, 3);
            ActivityController<EventGuideActivity> launcher = Robolectric.buildActivity(EventGuideActivity.class).setup();
            // Waits for the stored rows, the running subscription and the static isRunning flag to
            // clear, so the next launch is not refused by a sync still in progress.
            TestSupport.await(() -> storedCount() == 3 && messaging.isPubnubRunning() && !AttendeeSync.isRunning.get());
            launcher.pause().stop().destroy();
            stored("a0").delete();
            Thread.sleep(1100);
            HubServerStub.putAttendees(event, null, new JSONArray().put(new JSONObject().put("oid", "a2").put("ident", "id2").put("first_name", "Changed")));
            Robolectric.buildActivity(EventGuideActivity.class).setup().pause().stop().destroy();
            TestSupport.await(() -> "Changed".equals(stored("a2").getValues().getAsString("first_name")) && !AttendeeSync.isRunning.get());
            assertNull(stored("a0"));
            // Turning the feature on at the end of the first pass makes the second event,
            // launch-directory, run in directory mode.
            TestSupport.enableFeatures("android_attendee_directory");
        }
    }

    @Test
    public void serverErrorEndsEitherSyncAndTheNextRunStarts() throws Exception {
        selectEvent("unknown", 0);
        // An instance built with a flag already true throws InterruptedException from the
        // no-argument sync; afterwards the static isRunning must be false, or later runs would not
        // start.
        assertThrows(InterruptedException.class, new AttendeeSync(new AtomicBoolean(true))::sync);
        assertFalse(AttendeeSync.isRunning.get());
        // The list sync returns only when done, so its status can be read at once; the directory
        // sync below must be awaited first.
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, sync(64).getStatusCode());
        TestSupport.enableFeatures("android_attendee_directory");
        AttendeeSync sync = sync(64);
        awaitDone(sync);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, sync.getStatusCode());
        assertEquals(0, storedCount());
    }
}
