/*
 * Shows a single header row whose text is fixed at construction and written into the header
 * TextView on every bind.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

public class SectionHeaderDataBinder extends RecyclerViewDataBinder<SectionHeaderDataBinder.ViewHolder> {

    /**
     * Set only in the constructor, so changing the heading means creating a new binder.
     */
    private String text;

    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBinAdapter, String text) {
        super(recyclerViewDataBinAdapter);
        this.text = text;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_header_section, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        // Rewritten on every bind so a reused holder never keeps an older heading; a null text
        // shows an empty header.
        holder.headerText.setText(text);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Finds the header TextView once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public ViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.view_session_detail_section_header_text);
        }
    }
}
