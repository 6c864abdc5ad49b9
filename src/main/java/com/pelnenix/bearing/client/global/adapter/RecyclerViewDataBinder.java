/*
 * Base for one section of a data-bind adapter; it keeps its adapter to turn its own row numbers
 * into adapter positions.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One section of a RecyclerViewDataBindAdapter's list: it makes and binds the holders of its own
 * rows, numbered from 0 within the section.
 */
public abstract class RecyclerViewDataBinder<T extends RecyclerView.ViewHolder> {

    private final RecyclerViewDataBindAdapter dataBindAdapter;

    public RecyclerViewDataBinder(RecyclerViewDataBindAdapter dataBindAdapter) {
        this.dataBindAdapter = dataBindAdapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder, int position);

    public abstract int getItemCount();

    /** Rebinds this section's rows. */
    public final void notifyBinderDataSetChanged() {
        // Marks getItemCount rows as changed starting at this binder's first adapter position;
        // with RecyclerViewListBindAdapter it throws IllegalArgumentException for a binder never
        // added.
        dataBindAdapter.notifyItemRangeChanged(dataBindAdapter.getPosition(this, 0), getItemCount());
    }
}
