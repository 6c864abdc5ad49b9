/*
 * Builds a session's detail page as a RecyclerView whose SessionDetailAdapter holds one data
 * binder per section. onCreateView sets tableName, creates the list, and starts LoadSessionTask on
 * the thread pool with the oid argument. The task reads the Activity and its related records in
 * the background, then on the main thread sets the fragment's item and adds binders in display
 * order. The main section binder is kept so that the schedule, bookmark and reminder actions
 * inherited from DetailFragment can refresh it.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ActionAlertBannerDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.MainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PresenterDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailAdapter;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBanner;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerManager;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.SurveyAlertBanner;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.navigator.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page of a stored session (arguments "oid" and "tableName", "activities" when not
 * given): a list of the session's sections, loaded off the main thread (LoadSessionTask).
 */
public class SessionDetailFragment extends DetailFragment {

    /**
     * Filled once by LoadSessionTask.onPostExecute; sections appear in the order their binders are
     * added.
     */
    SessionDetailAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Null until onPostExecute sets it, so setupScheduleButtonVisibility must not run before the
     * page has loaded.
     */
    MainSectionDataBinder mainSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tableName = getArguments().getString("tableName", "activities");
        adapter = new SessionDetailAdapter();
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item animations are off, so rebinding a section redraws it in place without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // THREAD_POOL_EXECUTOR runs this load in parallel with other AsyncTasks instead of
        // queueing it behind them on the default serial executor.
        new LoadSessionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("oid"));
        return recyclerView;
    }

    @Override
    void setupScheduleButtonVisibility() {
        // Only the main section binder is rebound after a schedule, bookmark or reminder change;
        // the other sections stay as loaded.
        mainSection.notifyBinderDataSetChanged();
    }

    /**
     * Loads the session and what belongs to it off the main thread, then fills the page: main
     * section, survey banner (after the session's end, until dismissed), description, presenters,
     * subsessions, documents, photos, tags and surveys. Sections without rows are left out, except
     * the photos, which show their empty state.
     */
    static class LoadSessionTask extends AsyncTask<String, Void, Activity> {

        /**
         * Held so onPostExecute can fill the fragment's adapter; its getActivity is checked there
         * to skip work once the fragment is detached.
         */
        final SessionDetailFragment fragment;
        /**
         * The fields below are written in doInBackground and read only in onPostExecute. They stay
         * null when no session was found, and onPostExecute returns in that case before reading
         * them.
         */
        private List<Presenter> presenters;
        private List<SessionRow> subsessions;
        private List<Asset> documents;
        private DetailPhotosModel photos;
        private List<Tag> tags;
        private List<Survey> surveys;

        LoadSessionTask(SessionDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Activity doInBackground(String... oids) {
            // Null when no stored Activity has the oid; the related lists are then not loaded at
            // all.
            Activity activity = SyncObject.findFirstByOid(Activity.class, oids[0]);
            if (activity != null) {
                presenters = Presenter.forActivity(activity.getOid());
                subsessions = new ArrayList<SessionRow>();
                // Each subsession is wrapped in a SessionRow so the subsession binder can show it
                // as a list row.
                for (Activity subsession : activity.getSubsessions()) {
                    subsessions.add(new SessionRow(subsession));
                }
                // Only assets of kind "document" are loaded here; photos come separately from
                // DetailPhotosModel.
                documents = Asset.forEntity(activity.getOid(), "document");
                photos = new DetailPhotosModel(activity.getOid());
                tags = Tag.forActivity(activity);
                surveys = Survey.forActivity(activity.getOid());
            }
            return activity;
        }

        @Override
        protected void onPostExecute(Activity activity) {
            Context context = fragment.getActivity();
            // Stops if the session is missing or the fragment is no longer attached, since every
            // header string needs a context.
            if (activity == null || context == null) {
                return;
            }
            // item is set before any binder is built, so the inherited button actions act on this
            // activity.
            fragment.item = activity;
            SessionDetailAdapter adapter = fragment.adapter;
            final String photoUrl = new CompassUriBuilder("nx://photoUpload").appendQueryParameter("tableName", fragment.tableName)
                    .appendQueryParameter("oid", activity.getOid()).toString();
            View.OnClickListener onCameraClick = v -> Navigator.getInstance().openUrl(photoUrl, v.getContext());

            fragment.mainSection = new MainSectionDataBinder(adapter, fragment,
                    new SessionDetailMainSection(activity, fragment.tableName, fragment), onCameraClick);
            // The main section is always first in the list.
            adapter.addBinder(fragment.mainSection);

            // The surveys header is built here so the banner callback can refer to it, but it is
            // only added to the list near the end, and only when surveys exist.
            SectionHeaderDataBinder surveysHeader = new SectionHeaderDataBinder(adapter, context.getString(R.string.session_detail_surveys_header));
            // A banner needs at least one survey and a known end time; whether it shows is then up
            // to SurveyAlertBanner and its AlertBannerManager.
            if (!surveys.isEmpty() && activity.getEndDatetime() != null) {
                AlertBanner banner = new SurveyAlertBanner(Event.getSelectedEventOid(), activity.getOid(),
                        activity.getEndDatetime(), new AlertBannerManager());
                if (banner.shouldDisplay()) {
                    adapter.addBinder(new ActionAlertBannerDataBinder(adapter, context.getString(R.string.session_detail_survey_banner),
                            new HeaderBannerCallback(fragment, surveysHeader, banner)));
                }
            }
            // TextUtils.isEmpty treats null and "" alike, so neither gets a description section.
            if (!TextUtils.isEmpty(activity.getDescription())) {
                adapter.addBinder(new DescriptionDataBinder(adapter, activity.getDescription()));
            }
            // addSection skips both header and binder for an empty list, although the binder is
            // still constructed.
            addSection(context.getString(R.string.session_detail_presenters_header), presenters, new PresenterDataBinder(adapter, presenters));
            addSection(context.getString(R.string.session_detail_subsessions_header), subsessions, new SessionRowDataBinder(adapter, subsessions));
            addSection(context.getString(R.string.session_detail_documents_header), documents, new DocsDataBinder(adapter, documents));
            // Added without the empty check, so the photo section and its camera action are always
            // present.
            adapter.addBinder(new SectionHeaderDataBinder(adapter, context.getString(R.string.session_detail_photos_header)));
            adapter.addBinder(new PhotoDataBinder(adapter, photos, onCameraClick, fragment.tableName, activity.getOid(), context));
            addSection(context.getString(R.string.session_detail_tags_header), tags, new TagDataBinder(adapter, tags));
            // Surveys come last and reuse the header object the banner callback already holds.
            if (!surveys.isEmpty()) {
                adapter.addBinder(surveysHeader);
                adapter.addBinder(new SurveyPollDataBinder(adapter, surveys, activity));
            }
        }

        /**
         * rows must not be null. An empty list leaves the adapter unchanged; otherwise the header
         * is added first and the binder after it.
         */
        private void addSection(String header, List<?> rows, RecyclerViewDataBinder binder) {
            if (!rows.isEmpty()) {
                fragment.adapter.addBinder(new SectionHeaderDataBinder(fragment.adapter, header));
                fragment.adapter.addBinder(binder);
            }
        }
    }
}
