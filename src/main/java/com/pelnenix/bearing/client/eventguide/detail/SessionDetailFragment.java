package com.pelnenix.bearing.client.eventguide.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.detail.adapter.MainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailAdapter;

/**
 * The detail page of a stored session (arguments "oid" and "tableName", "activities" when not
 * given): a list of the session's sections, loaded off the main thread (SessionDetailFragment$1).
 */
public class SessionDetailFragment extends DetailFragment {

    SessionDetailAdapter adapter;
    RecyclerView recyclerView;
    MainSectionDataBinder mainSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tableName = getArguments().getString("tableName", "activities");
        adapter = new SessionDetailAdapter();
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        new SessionDetailFragment$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("oid"));
        return recyclerView;
    }

    @Override
    void setupScheduleButtonVisibility() {
        mainSection.notifyBinderDataSetChanged();
    }
}
