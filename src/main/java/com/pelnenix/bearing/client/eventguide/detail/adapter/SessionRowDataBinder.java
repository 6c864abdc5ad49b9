/*
 * Binds a list of SessionRow items into recycler rows. newViewHolder inflates the row layout, and
 * bindViewHolder fills in the title, an optional presenter line and a start–end time formatted in
 * the selected event's time zone. It also hides the divider on the last row. Each row view carries
 * its session oid as its tag, and one shared click listener reads that tag back to open the
 * "activities" detail URL through Navigator.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.navigator.NavigatorUrl;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

public class SessionRowDataBinder extends RecyclerViewDataBinder<SessionRowDataBinder.ViewHolder> {
    /**
     * The sessions to show, in display order; getItemCount and every position passed to
     * bindViewHolder index into this list.
     */
    private List<SessionRow> list;
    /**
     * Built on first use by getOnClickListener and then shared by every row.
     */
    private View.OnClickListener clickListener;

    public SessionRowDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, List<SessionRow> list) {
        super(dataBindAdapter);
        this.list = list;
    }

    @Override
    public SessionRowDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_sessions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        SessionRow session = list.get(position);

        // The oid is stored on the row view because the shared listener has no position and finds
        // the session only through this tag.
        holder.itemView.setTag(session.getOid());
        // Only the last position loses its divider: with 3 sessions, positions 0 and 1 show one
        // and position 2 does not.
        holder.divider.setVisibility(list.size() - 1 == position ? View.GONE : View.VISIBLE);
        holder.title.setText(session.getName());

        // Both branches set the visibility because recycled rows may keep the state of an earlier
        // session; an empty or null presenter list hides the line.
        if (!TextUtils.isEmpty(session.getPresenterList())) {
            holder.name.setText(session.getPresenterList());
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        holder.time.setText(DateUtility.formatDisplayableStartAndEndDate(session.getStartDatetime(), session.getEndDatetime(), Event.getSelectedEventTimeZone(), true));
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView name;
        TextView time;
        View divider;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.view_session_detail_subsession_row_title);
            name = (TextView) view.findViewById(R.id.view_session_detail_subsession_row_name);
            time = (TextView) view.findViewById(R.id.view_session_detail_subsession_row_time);
            divider = view.findViewById(R.id.view_session_detail_subsessions_divider);
        }
    }

    /**
     * Creates the listener once and reuses it for all rows, since it reads everything it needs
     * from the clicked view.
     */
    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads back the oid that bindViewHolder stored as the row's tag.
                    String tag = (String) view.getTag();
                    String url = NavigatorUrl.detailUrlWithTableNameAndOid("activities", tag);
                    Navigator.getInstance().openUrl(url, view.getContext());
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
