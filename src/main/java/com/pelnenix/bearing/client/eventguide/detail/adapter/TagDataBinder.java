/*
 * Shows all of an activity's tags as buttons in one FlowLayout row. getItemCount is fixed at 1, so
 * bindViewHolder runs once per bind and rebuilds the whole button set from the list. Every button
 * shares tagClickListener, which takes the Tag from the button's view tag and builds a URL in
 * getTagUrl. The URL's form depends on an app setting and the active event's features. The
 * listener then opens that URL through Navigator and logs the tap to analytics.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.view.FlowLayout;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.StyledMaterialButton;

import java.util.List;

public class TagDataBinder extends RecyclerViewDataBinder<TagDataBinder.ViewHolder> {

    private List<Tag> tagListData;

    /**
     * Shared by every tag button; the instanceof check skips views whose tag is not a Tag.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object dataObject = view.getTag();
            if (dataObject instanceof Tag) {
                Tag tag = (Tag) dataObject;

                String url = getTagUrl(view, tag);
                // When there is no active event, getTagUrl returns null, and then neither
                // navigation nor the analytics log happens.
                if (!TextUtils.isEmpty(url)) {
                    Navigator.getInstance().openUrl(url, view.getContext());
                    AnalyticsEngine.logEventTagTappedAction(TrackedParameterContext.ACTION_CONTEXT_DETAIL, tag.getName(), "activities", tag.getOid());
                }
            }
        }
    };

    public TagDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, List<Tag> tagListData) {
        super(dataBindAdapter);
        this.tagListData = tagListData;
    }

    @Override
    public TagDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View mainLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_section_tags, parent, false);
        return new ViewHolder(mainLayout);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // The position is ignored because the single row always holds the full tag list.
        populateTags(holder, tagListData);
    }

    @Override
    public int getItemCount() {
        // Always one row, no matter how many tags there are; all tags sit inside that row's
        // FlowLayout.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        FlowLayout flowLayout;

        public ViewHolder(View view) {
            super(view);
            flowLayout = (FlowLayout) view.findViewById(R.id.view_session_detail_flowlayout);
        }
    }

    private void populateTags(ViewHolder holder, List<Tag> tagList){
        // With an empty tag list, nothing is changed.
        if (holder.itemView != null && tagList.size() > 0) {

            //Remove previous tag buttons
            if (holder.flowLayout.getChildCount() > 0) {
                // Clearing first stops a rebind from adding a second copy of every button next to
                // the old ones.
                holder.flowLayout.removeAllViews();
            }

            //Set the tag data in the UI
            for (Tag tag : tagList) {
                // The button is inflated with attachToRoot false so that the flow layout's
                // parameters apply, and it is then added explicitly below.
                StyledMaterialButton tagButton = (StyledMaterialButton)LayoutInflater.from(holder.flowLayout.getContext()).inflate(R.layout.view_session_detail_item_tag, holder.flowLayout, false);
                tagButton.setText(tag.getName());

                tagButton.setOnClickListener(tagClickListener);
                // The Tag set here is what tagClickListener reads back on click.
                tagButton.setTag(tag);
                holder.flowLayout.addView(tagButton);
            }
        }
    }

    /**
     * Returns null when no active event exists. The newer activities URL is used only when both
     * the app-level "updated_schedule_format" setting and the event's UPDATED_SCHEDULE_FORMAT
     * feature are on; otherwise it falls back to the topic list URL.
     */
    private String getTagUrl(View view, Tag tag) {
        String url = null;

        Event event = ActiveEventHelper.getActiveEvent(view.getContext());

        if (event != null) {
            if (ApplicationSettings.isFeatureEnabled("updated_schedule_format") &&
                event.featureEnabled(Event.Feature.UPDATED_SCHEDULE_FORMAT)) {

                Uri.Builder uriBuilder = Uri.parse("nx://activities").buildUpon();
                uriBuilder.appendQueryParameter("tag_oid", tag.getOid());

                url = uriBuilder.toString();
            } else {
                // Here the oid is inserted as is by String.format, with no query encoding.
                url = String.format("nx://multilevelList/?listName=ScheduleByTopic&listLevel=2&tag_oid=%s&queryPageSize=20", tag.getOid());
            }
        }

        return url;
    }
}
