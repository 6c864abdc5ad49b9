/*
 * Lets a RecyclerView adapter hand holder creation and binding to per-section binders. Subclasses
 * map an adapter position to a binder, used as the view type, and to a position inside that
 * binder; the two RecyclerView callbacks only route through that mapping.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows come from data binders: the view type of a row names its binder, and
 * each binder numbers its rows from 0.
 */
public abstract class RecyclerViewDataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract <T extends RecyclerViewDataBinder> T getDataBinder(int viewType);

    /** The adapter position of a binder's row. */
    public abstract int getPosition(RecyclerViewDataBinder binder, int binderPosition);

    /** The position within its binder of the adapter's row. */
    public abstract int getBinderPosition(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one getItemViewType gave for this row, so the binder that
        // created the holder also binds it; the binder is used raw, hence the suppressed warning.
        getDataBinder(holder.getItemViewType()).bindViewHolder(holder, getBinderPosition(position));
    }
}
