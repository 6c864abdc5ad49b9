package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.navigator.access.AccessHandler;
import com.pelnenix.testing.TestSupport;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SessionDetailTest {

    private static final long HOUR = 3600000;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        store(new Event(), "oid", "ev1", "rating_enabled", 1);
        Event.setSelectedEvent("ev1");
    }

    private static <T extends SyncObject> T store(T object, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            object.getValues().put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        object.save();
        return object;
    }

    private void session(String oid, String parent, long start, long end, Object... more) {
        long now = System.currentTimeMillis();
        Activity activity = store(new Activity(), "oid", oid, "name", "Session " + oid, "start_datetime", now + start, "end_datetime", now + end);
        if (parent != null) {
            store(activity, "parent_activity_oid", parent);
        }
        store(activity, more);
    }

    private SessionDetailFragment open(String oid) throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.container);
        activity.setContentView(frame);
        SessionDetailFragment fragment = new SessionDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tableName", "activities");
        arguments.putString("oid", oid);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(new AccessHandler(), "access_handler")
                .add(R.id.container, fragment, "centerFragment").commitNow();
        until(() -> text("Average rating: ") != null || text("check-in") != null);
        return fragment;
    }

    private static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSupport.idleMain();
        }
    }

    /** The first shown TextView whose text starts with the given text. */
    private TextView text(String start) {
        return find(activity.getWindow().getDecorView(), start);
    }

    private static TextView find(View view, String start) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the list row that holds it. */
    private void click(String start) throws Exception {
        View view = text(start);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestSupport.idleMain();
    }

    private String nextUrl() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void pageShowsEverySectionOfAStoredSessionAndEachTapOpensItsUrl() throws Exception {
        session("s1", null, -3 * HOUR, -2 * HOUR, "description", "One<br>two<br>three<br>four<br>five<br>six<br>seven",
                "location_name", "Hall A", "location_oid", "loc1", "track_name", "Science", "track_color", "#FF0000",
                "code", "S-101", "tag_oids", "t1,t2");
        session("s2", "s1", -3 * HOUR, -2 * HOUR);
        store(new Presenter(), "oid", "p1", "activity_oid", "s1", "person_oid", "person1", "display_name", "Ada Lovelace",
                "title", "Engineer", "company", "Analytical", "position", 1);
        store(new Presenter(), "oid", "p2", "activity_oid", "s2", "person_oid", "person2", "display_name", "Alan Turing");
        store(new Asset(), "oid", "d1", "entity_table_name", "activities", "entity_oid", "s1", "asset_type", "document",
                "caption", "Slides", "asset_path", "bucket://slides.pdf");
        for (int i = 1; i <= 6; i++) {
            store(new Asset(), "oid", "ph" + i, "entity_table_name", "activities", "entity_oid", "s1", "asset_type", "photo",
                    "asset_url", "bucket://photo" + i + ".jpg", "position", i);
        }
        store(new Tag(), "oid", "t1", "name", "AI");
        store(new Survey(), "oid", "sv1", "activity_oid", "s1", "name", "Quick poll", "survey_type", "POLLING");
        open("s1");
        for (String shown : new String[]{"Session s1", "Hall A", "Science", "S-101", "One", "Presenters", "Ada Lovelace",
                "Engineer, Analytical", "Sessions", "Session s2", "Alan Turing", "Documents", "Slides", "Photos", "Show all",
                "AI", "Surveys and polls", "Quick poll", "This session has ended", "Show more"}) {
            assertTrue(shown, text(shown) != null);
        }
        click("Show more");
        assertTrue(text("Show less") != null);
        click("Ada Lovelace");
        assertEquals("nx://detail?tableName=people&oid=person1", nextUrl());
        click("Session s2");
        assertEquals("nx://detail?tableName=activities&oid=s2", nextUrl());
        click("Slides");
        assertEquals("https://hub.vendor.example/assets/slides.pdf", nextUrl());
        click("Quick poll");
        assertEquals("nx://survey?surveyOid=sv1&tableName=activities&oid=s1", nextUrl());
        click("Hall A");
        assertEquals("nx://map?oid=loc1", nextUrl());
        click("AI");
        assertEquals("nx://multilevelList/?listName=ScheduleByTopic&listLevel=2&tag_oid=t1&queryPageSize=20", nextUrl());
        store(Event.getSelectedEvent(), "features", "updated_schedule_format");
        TestSupport.enableFeatures("updated_schedule_format");
        click("AI");
        assertEquals("nx://activities?tag_oid=t1", nextUrl());
        ViewGroup grid = (ViewGroup) text("Show all").getParent();
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals("nx://gallery?galleryMode=FULL_SCREEN&tableName=activities&oid=s1&position=1", photo.getDataString());
        assertEquals(6, photo.getParcelableArrayListExtra("allPhotos").size());
        click("Show all");
        assertEquals("nx://gallery?galleryMode=GRID&tableName=activities&oid=s1", nextUrl());

        open("s2");
        assertTrue(text("No photos yet") != null);
        click("Session s1");
        until(() -> ((SessionDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment")).item.getOid().equals("s1"));
    }
}
