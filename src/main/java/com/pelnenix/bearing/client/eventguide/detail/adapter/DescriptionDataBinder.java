/*
 * Shows a session description as a single row. The text goes through NXLinkify into the
 * ExpandableTextView's inner text view, and the expandable view is then asked to collapse once the
 * bind has returned.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.view.ExpandableTextView;

public class DescriptionDataBinder extends RecyclerViewDataBinder<DescriptionDataBinder.ViewHolder> {

    /**
     * Fixed at construction; there is no setter, so a new description needs a new binder.
     */
    private String description;

    public DescriptionDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBinAdapter, String description) {
        super(recyclerViewDataBinAdapter);
        this.description = description;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_section_description, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        NXLinkify.setDescription(description, holder.text.getTextView(), holder.text.getContext());

        // Posting queues the collapse on the view's message queue, so it runs after this bind has
        // finished setting the text rather than during it.
        holder.text.post(new Runnable() {
            @Override
            public void run() {
                holder.text.collapseIfNeeded();
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Holds the expandable text view found once at inflation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (ExpandableTextView) itemView.findViewById(R.id.session_detail_description_expandable);
        }
    }
}
