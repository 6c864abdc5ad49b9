/*
 * Tests the session detail page end to end under Robolectric, through EventGuideActivity and nx
 * URLs. Each test stores records with store and session, opens a page with host or open, and finds
 * and taps views by the start of their shown text. It then checks the URL of the next started
 * activity, the stored records, or the state of a view. setUp starts the test server and selects
 * the event ev1 with ratings on. tearDown waits for background work, such as the attendee sync
 * each launch starts, to finish before the next test.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.RatingManager;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.MainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerManager;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EntityItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Note;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.widget.EventGuideActivity;
import com.pelnenix.testing.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The very tall screen lays out every row of the page at once, so rows can be found without
 * scrolling; the survey banner test overrides it with a short screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SessionDetailTest {

    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;
    private EventGuideActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        store(new Event(), "oid", "ev1", "rating_enabled", 1);
        Event.setSelectedEvent("ev1");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Takes names and values in turn, stores each value as text (1 becomes "1") and saves; an odd
     * count throws ArrayIndexOutOfBoundsException. Storing into an object already saved adds
     * fields and saves it again.
     */
    private static <T extends SyncObject> T store(T object, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            object.getValues().put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        object.save();
        return object;
    }

    private void session(String oid, String parent, long start, long end, Object... more) {
        // Times are offsets from now, so -3 * HOUR to -2 * HOUR is a session that ended two hours
        // ago.
        long now = System.currentTimeMillis();
        Activity activity = store(new Activity(), "oid", oid, "name", "Session " + oid, "start_datetime", now + start, "end_datetime", now + end);
        // Null stores no parent field at all, while "" stores an empty one.
        if (parent != null) {
            store(activity, "parent_activity_oid", parent);
        }
        store(activity, more);
    }

    /** Opens the URL in the guide, as the app does, and returns the screen it shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T host(String url) {
        // setup takes the activity through create, start and resume, so it has already added the
        // URL's screen under centerFragment. The result is null for a URL with no screen, and the
        // unchecked cast fails only where the caller uses the result.
        activity = Robolectric.buildActivity(EventGuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        return (T) activity.getSupportFragmentManager().findFragmentByTag("centerFragment");
    }

    /** Opens the session's page and waits for the server's extras. */
    private void open(String oid) throws Exception {
        host("nx://detail?tableName=activities&oid=" + oid);
        // The wait ends when the average rating text shows a decimal point, which is taken as the
        // sign that the server's extras have arrived.
        TestSupport.await(() -> text("Average rating: ") != null && text("Average rating: ").getText().toString().contains("."));
    }

    /** The first shown TextView whose text starts with the given text. */
    private TextView text(String start) {
        return find(activity.getWindow().getDecorView(), start);
    }

    /**
     * Searches depth first, in child order, over shown views only. The match is by prefix, so
     * "Add" also finds "Added" and the first such view wins. Returns null when nothing matches.
     */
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
        // The text view itself often has no listener, so the loop climbs to the row that has one;
        // it fails with an exception if no text matches or no ancestor has a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the main-thread work the click posted, so the next check sees its effects.
        TestSupport.idleMain();
    }

    private String nextUrl() throws Exception {
        // Idles first so the started activity is recorded; getNextStartedActivity takes it off the
        // queue, so each call reads the next one.
        TestSupport.idleMain();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void pageShowsEverySectionOfAStoredSessionAndEachTapOpensItsUrl() throws Exception {
        // s1 ended two hours ago, so its page shows the ended banner. Its seven-line description
        // is folded behind Show more. Only tag t1 is stored, so only AI shows.
        session("s1", null, -3 * HOUR, -2 * HOUR, "description", "One<br>two<br>three<br>four<br>five<br>six<br>seven",
                "location_name", "Hall A", "location_oid", "loc1", "track_name", "Science", "track_color", "#FF0000",
                "code", "S-101", "tag_oids", "t1,t2", "image_url", "bucket://banner.jpg");
        session("s2", "s1", -3 * HOUR, -2 * HOUR);
        // p1 presents s1 and p2 presents the subsession s2; p1's title and company are shown
        // joined as "Engineer, Analytical".
        store(new Presenter(), "oid", "p1", "activity_oid", "s1", "person_oid", "person1", "display_name", "Ada Lovelace",
                "title", "Engineer", "company", "Analytical", "avatar_url", "bucket://ada.jpg");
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
        // Each tap starts an activity for the URL of the item tapped, which nextUrl reads back.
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
        // Once updated_schedule_format is on for both the event and TestSupport, the same tag tap
        // opens the activities list instead of the multi-level list.
        store(activity.getActiveEvent(), "features", "updated_schedule_format");
        TestSupport.enableFeatures("updated_schedule_format");
        click("AI");
        assertEquals("nx://activities?tag_oid=t1", nextUrl());
        // The photo grid is the parent of the Show all text and has four children; tapping the
        // second opens the full-screen gallery at position 1, with all six photos as an extra.
        ViewGroup grid = (ViewGroup) text("Show all").getParent();
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals("nx://gallery?galleryMode=FULL_SCREEN&tableName=activities&oid=s1&position=1", photo.getDataString());
        assertEquals(6, photo.getParcelableArrayListExtra("allPhotos").size());
        click("Show all");
        assertEquals("nx://gallery?galleryMode=GRID&tableName=activities&oid=s1", nextUrl());

        // s2 has no photos of its own, and its page links back to its parent, s1.
        open("s2");
        assertTrue(text("No photos yet") != null);
        click("Session s1");
        // Tapping the parent changes the screen inside this activity, so the test waits for the
        // center fragment to hold s1 rather than reading a started activity.
        TestSupport.await(() -> ((SessionDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment")).item.getOid().equals("s1"));
    }

    private static void signIn() {
        // nanoTime gives each sign-in its own token.
        TestSupport.signIn("token-" + System.nanoTime());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static AlertDialog dialog() throws Exception {
        // Idles so that a dialog posted by the click is shown before the latest one is read.
        TestSupport.idleMain();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The tap listener is on the rating bar's parent row; the stars are set in the dialog's own
     * bar and then confirmed with the positive button.
     */
    private void rate(int stars) throws Exception {
        ((View) view(R.id.view_session_detail_main_ratingbar).getParent()).performClick();
        AlertDialog dialog = dialog();
        ((RatingBar) dialog.findViewById(R.id.view_session_detail_main_ratingbar_dialog)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ratingOffersLoginOnceThenSavesAndShowsTheServersAverage() throws Exception {
        session("r1", null, -HOUR, HOUR);
        open("r1");
        ((View) view(R.id.view_session_detail_main_ratingbar).getParent()).performClick();
        // Signed out, the first tap offers a login; after the login page is started, the next tap
        // opens the rating dialog directly, even before sign-in.
        AlertDialog offer = dialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://accounts.vendor.example/login", nextUrl());
        rate(4);
        // The average shown is the server's: 4.0 after the first rating, then 2.0 once the
        // signed-in rating of 2 replaces it and RatingManager keeps it.
        TestSupport.await(() -> text("Average rating: 4.0") != null);
        signIn();
        rate(2);
        TestSupport.await(() -> text("Average rating: 2.0") != null);
        assertEquals(2, new RatingManager("activities", "r1").getRating());
    }

    private TextView checkin() {
        return (TextView) view(R.id.view_session_detail_main_checkin_button);
    }

    @Test
    public void checkinAsksOncePerEventCountsUpIsSharedAndNeedsSignIn() throws Exception {
        // c1 and c2 run from an hour ago to an hour ahead, so both offer check-in.
        session("c1", null, -HOUR, HOUR);
        session("c2", null, -HOUR, HOUR);
        open("c1");
        // Signed out, tapping check-in starts the login page instead.
        click("0 check-ins");
        assertEquals("https://accounts.vendor.example/login", nextUrl());
        signIn();
        click("0 check-ins");
        // Signed in, a confirmation dialog comes first; accepting it counts the check-in, disables
        // the button and logs the checked_in value under AnalyticsEngine.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleMain();
        assertEquals("1 check-in", checkin().getText().toString());
        assertFalse(checkin().isEnabled());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsEngine").stream().anyMatch(log -> log.msg.contains("checked_in")));
        open("c2");
        // The confirmation is asked once per event: the tap on c2 counts at once with no dialog,
        // and c1 still shows its count, disabled, when reopened.
        click("0 check-ins");
        assertEquals("1 check-in", checkin().getText().toString());
        open("c1");
        assertEquals("1 check-in", checkin().getText().toString());
        assertFalse(checkin().isEnabled());
        // c3 ended an hour ago, so its page has no check-in button.
        session("c3", null, -2 * HOUR, -HOUR);
        open("c3");
        assertFalse(checkin().isShown());
    }

    @Test
    public void buttonBarSetsReminderScheduleBookmarkAndOpensNotes() throws Exception {
        session("b1", null, HOUR, 2 * HOUR);
        open("b1");
        click("Remind");
        assertTrue(view(R.id.view_session_detail_buttonbar_reminder).isSelected());
        // Add and Added toggle the schedule item; click finds the button by its new label.
        click("Add");
        assertTrue(ScheduleItem.isScheduleItem("b1") && text("Added") != null);
        click("Added");
        assertFalse(ScheduleItem.isScheduleItem("b1"));
        click("Bookmark");
        assertTrue(Bookmark.isBookmarked("activities", "b1") && text("Bookmarked") != null);
        click("Photo");
        assertEquals("nx://photoUpload?tableName=activities&oid=b1", nextUrl());
        // The Note button gets its listener later than the others, so the test waits for it before
        // tapping.
        TestSupport.await(() -> view(R.id.view_session_detail_buttonbar_note).hasOnClickListeners());
        click("Note");
        assertEquals("https://accounts.vendor.example/login", nextUrl());
        signIn();
        // Signed in, Note replaces the page in this activity with the notes editor and passes the
        // session's oid to it.
        click("Note");
        Fragment notes = activity.getSupportFragmentManager().findFragmentByTag("centerFragment");
        assertTrue(notes instanceof SessionDetailEditNotesFragment);
        assertEquals("b1", notes.getArguments().getString("oid"));
        // The socialSharingDisabled setting hides the Photo button on pages opened after it is
        // saved.
        AppSetting.saveSettingValueForName("true", "socialSharingDisabled");
        open("b1");
        assertFalse(view(R.id.view_session_detail_buttonbar_photo).isShown());
    }

    @Test
    public void buttonBarTintsOnlyTheSelectedButtonAsChecked() throws Exception {
        session("t1", null, HOUR, 2 * HOUR);
        open("t1");
        click("Bookmark");
        // The checked tint is list_section_header_base applied with SRC_ATOP; only the bookmarked
        // button's icon may carry it.
        ColorFilter checked = new PorterDuffColorFilter(activity.getColor(R.color.list_section_header_base), PorterDuff.Mode.SRC_ATOP);
        assertEquals(checked, icon(R.id.view_session_detail_buttonbar_bookmark));
        for (int id : new int[] {R.id.view_session_detail_buttonbar_note, R.id.view_session_detail_buttonbar_reminder,
                R.id.view_session_detail_buttonbar_add, R.id.view_session_detail_buttonbar_photo}) {
            assertNotEquals(checked, icon(id));
        }
    }

    private ColorFilter icon(int buttonId) {
        // Index 1 of the compound drawables is the top one, where these buttons keep their icons.
        return ((TextView) view(buttonId)).getCompoundDrawables()[1].getColorFilter();
    }

    private static int count(Class<? extends SyncObject> type) {
        // Counts the records of the type that SyncObject.find returns when every filter argument
        // is null.
        return SyncObject.find(type, null, null, null).size();
    }

    private void choose(String button, int item) throws Exception {
        click(button);
        // The button opens a list dialog; item is the index of the choice tapped in it.
        shadowOf(dialog()).clickOnItem(item);
        TestSupport.idleMain();
    }

    @Test
    public void groupDialogChangesTheFullSessionOrTheSubsessionOnly() throws Exception {
        // g1 runs from one to three hours ahead and holds the subsessions g2 and g3.
        session("g1", null, HOUR, 3 * HOUR);
        session("g2", "g1", HOUR, 2 * HOUR);
        session("g3", "g1", 2 * HOUR, 3 * HOUR);
        open("g2");
        // Choice 0 applies to the whole group, giving three schedule items for g1, g2 and g3;
        // choice 1 touches only the open subsession, g2.
        choose("Add", 0);
        assertEquals(3, count(ScheduleItem.class));
        assertTrue(text("Added") != null);
        choose("Added", 0);
        assertEquals(0, count(ScheduleItem.class));
        choose("Add", 1);
        assertTrue(ScheduleItem.isScheduleItem("g2") && count(ScheduleItem.class) == 1);
        choose("Added", 1);
        assertEquals(0, count(ScheduleItem.class));
        choose("Bookmark", 0);
        assertEquals(3, count(Bookmark.class));
        // Removing only g2's bookmark leaves g1 and g3 bookmarked, and the button goes back to
        // Bookmark.
        choose("Bookmarked", 1);
        assertTrue(!Bookmark.isBookmarked("activities", "g2") && count(Bookmark.class) == 2);
        assertTrue(text("Bookmark") != null);

        // a top-level session whose parent oid is empty heads its own group
        session("g0", "", HOUR, 3 * HOUR);
        session("g4", "g0", HOUR, 2 * HOUR);
        // g4 names g0 as its parent, and the group count expected for g0 is 2.
        assertEquals(2, SubsessionHelper.scheduleGroup(SyncObject.findFirstByOid(Activity.class, "g0")));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void recycledRowsShowOnlyTheirOwnItemAndExtrasForALeftPageAreDropped() throws Exception {
        session("w1", null, HOUR, 2 * HOUR);
        open("w1");
        // The page is removed before its main binder gets extras, so the call must finish without
        // an exception after the page has gone.
        SessionDetailFragment page = (SessionDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("centerFragment");
        MainSectionDataBinder main = page.adapter.getDataBinder(0);
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        main.finishedFetchingExtras(false, new ArrayList<>(Collections.singletonList(
                new JSONObject().put("oid", "w1").put("average_rating", 3.5).put("checkin_count", 2))));

        ViewGroup parent = new FrameLayout(activity);
        RecyclerViewDataBinder docs = new DocsDataBinder(null, Arrays.asList(
                store(new Asset(), "oid", "d1", "caption", "Slides", "asset_path", "bucket://slides.pdf"),
                store(new Asset(), "oid", "d2", "caption", "Draft")));
        // One view holder is bound to d1 and then to d2, as a recycled row would be; d2 has no
        // asset_path, and nothing of d1 may remain: the title reads empty and a tap starts
        // nothing.
        RecyclerView.ViewHolder row = docs.newViewHolder(parent);
        docs.bindViewHolder(row, 0);
        docs.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.view_session_detail_docs_row_title)).getText().toString());
        row.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        RecyclerViewDataBinder surveys = new SurveyPollDataBinder(null, Arrays.asList(
                store(new Survey(), "oid", "sv1", "name", "Quick poll", "survey_type", "POLLING"),
                store(new Survey(), "oid", "sv2", "name", "Feedback", "survey_type", "SURVEY")), null);
        // The same reuse for surveys: after the row is bound to the poll and then to the survey,
        // the name has no left icon.
        row = surveys.newViewHolder(parent);
        surveys.bindViewHolder(row, 0);
        surveys.bindViewHolder(row, 1);
        assertNull(((TextView) row.itemView.findViewById(R.id.view_session_detail_survey_name)).getCompoundDrawables()[0]);
    }

    @Test
    public void notesEditorSavesTheNoteOfItsSession() throws Exception {
        session("n1", null, HOUR, 2 * HOUR);
        // The root view of the notes screen is the EditText itself.
        EditText editor = (EditText) ((Fragment) host("nx://notes?oid=n1")).getView();
        editor.setText("Ask about the slides");
        // commitNow removes the editor at once, and the note is saved by then, since the next
        // assertion reads it from storage.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("centerFragment")).commitNow();
        assertEquals("Ask about the slides", EntityItem.forEntity(Note.class, "activities", "n1").getText());
        // Reopening the editor for n1 loads the saved text back.
        assertEquals("Ask about the slides", ((EditText) ((Fragment) host("nx://notes?oid=n1")).getView()).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void surveyBannerShowsAfterTheEndScrollsToSurveysAndStaysDismissed() throws Exception {
        // On the short screen, v1's long description pushes the surveys section out of view until
        // the banner scrolls to it.
        session("v1", null, -2 * HOUR, -HOUR, "description", "A long<br>description<br>to<br>fill<br>the<br>screen");
        // v2 is still running, so its page shows no ended banner even though it has a survey.
        session("v2", null, -HOUR, HOUR);
        for (String oid : new String[]{"v1", "v2"}) {
            store(new Survey(), "oid", "survey-" + oid, "activity_oid", oid, "name", "Feedback", "survey_type", "SURVEY");
        }
        open("v2");
        assertTrue(text("This session has ended") == null);
        open("v1");
        assertTrue(text("Surveys and polls") == null);
        click("This session has ended");
        // Five idle seconds let the scroll to the surveys section finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text("Surveys and polls") != null);
        open("v1");
        view(R.id.view_session_detail_alert_banner_dismiss_image).performClick();
        assertTrue(text("This session has ended") == null);
        // The dismissal is stored under event, session and section, here ev1/v1/surveys, so it
        // holds on later openings.
        assertTrue(new AlertBannerManager().hasBeenDismissed("ev1/v1/surveys"));
        open("v1");
        assertTrue(text("This session has ended") == null);
    }
}
