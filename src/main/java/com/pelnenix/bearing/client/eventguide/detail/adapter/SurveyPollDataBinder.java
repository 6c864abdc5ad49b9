/*
 * Binds a list of Survey items into tappable rows for a session detail screen. Each row shows the
 * survey name, with a poll icon for polling surveys, and hides the divider on the last row. The
 * Survey object itself is stored as the row's tag, so one lazily built listener can pass it,
 * together with the Activity given to the constructor, to Navigator.openSurvey.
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
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.navigator.Navigator;

import java.util.List;

public class SurveyPollDataBinder extends RecyclerViewDataBinder<SurveyPollDataBinder.ViewHolder> {

    /**
     * Passed unchanged to Navigator.openSurvey on every click; it is not used for binding.
     */
    private Activity dataModel;
    private List<Survey> surveyList;

    private View.OnClickListener clickListener;

    public SurveyPollDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, List<Survey> surveyList, Activity dataModel) {
        super(dataBindAdapter);
        this.dataModel = dataModel;
        this.surveyList = surveyList;
    }

    @Override
    public SurveyPollDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_surveypoll, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        Survey survey = surveyList.get(position);

        // The whole Survey is stored, not an id, so the click handler can hand it straight to the
        // navigator.
        holder.itemView.setTag(survey);
        // Hides the divider only on the final row; with 2 surveys, position 1 has no divider.
        holder.divider.setVisibility(surveyList.size() - 1 == position ? View.GONE : View.VISIBLE);
        // Text and drawable are set on every bind because row views are reused between positions.
        holder.text.setText(survey.getName());

        // Only surveys whose type string matches POLLING's string form get the leading poll icon;
        // other rows clear it, as a recycled row may have shown a poll.
        if (survey.getSurveyType().equals(Survey.SurveyType.POLLING.toString())) {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(holder.text.getContext().getResources().getDrawable(com.pelnenix.bearing.R.drawable.icon_polls), null, null, null);
        } else {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // All rows share one listener instance, so clicks are told apart only by the view tag set
        // above.
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        View divider;

        public ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.view_session_detail_survey_name);
            divider = view.findViewById(R.id.view_session_detail_surveypoll_divider);
        }
    }

    /**
     * Built once on first bind and kept in the field for later rows.
     */
    private View.OnClickListener getOnClickListener() {
        if(clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casts the tag back to Survey; this works because bindViewHolder always
                    // stores a Survey there.
                    Navigator.getInstance().openSurvey((Survey)view.getTag(), dataModel, view.getContext());
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        // The row count follows the survey list size, matching the positions used in
        // bindViewHolder.
        return surveyList.size();
    }
}
