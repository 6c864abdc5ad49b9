/*
 * Lists session presenters, one row each, with avatar, name, title and company, role and divider.
 * Every bind sets or clears each of these fields, so a recycled row shows nothing from the
 * presenter it held before. The row's tag is the presenter's person oid. A shared click listener
 * turns that oid into a "people" detail URL and opens it through Navigator.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.navigator.NavigatorUrl;
import com.pelnenix.bearing.client.util.GlideImageLoader;
import com.pelnenix.bearing.client.util.resource.BucketUtil;

import java.util.List;

public class PresenterDataBinder extends RecyclerViewDataBinder<PresenterDataBinder.ViewHolder> {

    /**
     * Row count and positions come straight from this list, so it must not be null.
     */
    private List<Presenter> list;
    private View.OnClickListener clickListener;

    public PresenterDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBinAdapter, List<Presenter> list) {
        super(recyclerViewDataBinAdapter);
        this.list = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_presenters, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        Presenter presenter = list.get(position);
        // The tag is the oid string; the click listener casts it back to String.
        holder.itemView.setTag(presenter.getPersonOid());
        // Only the last row hides its divider; with two presenters, position 0 shows it and
        // position 1 does not.
        holder.divider.setVisibility(list.size() - 1 == position ? View.GONE : View.VISIBLE);

        String avatarUrl = presenter.getAvatarUrl();
        // An empty URL clears the image so that a recycled row drops the previous avatar; a
        // non-empty URL first goes through BucketUtil.parseThumbBucketFlag.
        if(!TextUtils.isEmpty(avatarUrl)) {
            GlideImageLoader.loadImageWithoutTransform(holder.avatar, BucketUtil.parseThumbBucketFlag(avatarUrl));
        } else {
            holder.avatar.setImageBitmap(null);
        }

        if(!TextUtils.isEmpty(presenter.getDisplayName())) {
            holder.name.setText(presenter.getDisplayName());
        } else {
            holder.name.setText(null);
        }

        String titleAndCompany = presenter.getTitleAndCompany();
        // The title is hidden rather than just emptied. The other branch must set it VISIBLE
        // again, because a recycled row may still have it GONE.
        if (TextUtils.isEmpty(titleAndCompany)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(titleAndCompany);
            holder.title.setVisibility(View.VISIBLE);
        }

        // A presenter with no role gets the default role string from resources instead of a blank
        // label.
        if(!TextUtils.isEmpty(presenter.getRole())) {
            holder.type.setText(presenter.getRole());
        } else {
            holder.type.setText(holder.type.getContext().getString(com.pelnenix.bearing.R.string.session_detail_presenter_role_default));
        }

        holder.itemView.setOnClickListener(getOnClickListener());
    }

    /**
     * Created once and shared by every row; all per-row data comes from the view's tag.
     */
    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String oid = (String) v.getTag();
                    String url = NavigatorUrl.detailUrlWithTableNameAndOid("people", oid);
                    Navigator.getInstance().openUrl(url ,v.getContext());
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the five row views once per inflation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView title;
        TextView type;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.view_session_detail_presenter_avatar);
            name = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_name);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_title);
            type = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_type);
            divider = itemView.findViewById(R.id.view_session_detail_presenter_divider);
        }
    }
}
