/*
 * Starts the event guide and shows the screen named by the nx URL in its launch intent. Only on
 * first creation does it add the drawer fragment and that screen in one transaction, record the
 * VIEW_EVENT_GUIDE action and start an attendee sync on a pooled background thread. createScreen
 * picks a fragment by the URL's host and passes every query parameter to it as a string argument.
 */
package com.pelnenix.bearing.widget;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.eventguide.detail.SessionDetailEditNotesFragment;
import com.pelnenix.bearing.client.eventguide.detail.SessionDetailFragment;
import com.pelnenix.bearing.client.eventguide.eventextras.EventExtrasExpandableFragment;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.game.GameTabsFragment;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.CCLogger;

/**
 * The app's launcher: the event guide, showing the screen of the nx:// URL it was opened with.
 */
public class EventGuideActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragments back from the fragment manager, so adding them
        // again would create duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer, new EventExtrasExpandableFragment(), "drawerFragmentPhone");
            Fragment screen = createScreen(getIntent().getData());
            if (screen != null) {
                // Later code finds the shown screen by the tag centerFragment; when the URL has no
                // matching screen, the container stays empty.
                transaction.add(R.id.container, screen, "centerFragment");
            }
            transaction.commit();
            registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
            syncAttendees();
        }
    }

    /** Syncs the event's attendees off the main thread, as it registers the VIEW_EVENT_GUIDE action. */
    private static void syncAttendees() {
        // The runnable is built in a static method, so it holds no reference to the activity; only
        // InterruptedException is caught here.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new AttendeeSync().sync();
                } catch (InterruptedException e) {
                    CCLogger.warn("EventGuideActivity", "syncAttendees", "attendee sync interrupted.");
                }
            }
        });
    }

    /**
     * The screen of an nx:// URL this project holds, with the URL's query parameters as its
     * arguments; null for any other URL.
     */
    static Fragment createScreen(Uri url) {
        if (url == null || !"nx".equals(url.getScheme()) || url.getHost() == null) {
            return null;
        }
        Fragment screen;
        switch (url.getHost()) {
            case "detail":
                screen = new SessionDetailFragment();
                break;
            case "notes":
                screen = new SessionDetailEditNotesFragment();
                break;
            case "game":
                screen = new GameTabsFragment();
                break;
            default:
                return null;
        }
        Bundle arguments = new Bundle();
        // getQueryParameter returns only the first value of a name that is repeated.
        for (String name : url.getQueryParameterNames()) {
            arguments.putString(name, url.getQueryParameter(name));
        }
        screen.setArguments(arguments);
        return screen;
    }
}
