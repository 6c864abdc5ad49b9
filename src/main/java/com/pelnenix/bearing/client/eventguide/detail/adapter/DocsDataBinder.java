/*
 * Lists document assets, one row each. A row whose asset has both a path and an oid shows the
 * caption and carries the asset as its tag. A single shared click listener reads that tag to log
 * an analytics event and open the asset as a PDF through Navigator. The row count follows
 * docsList, so the list given to the constructor must not be null.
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
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigator.Navigator;

import java.util.List;

public class DocsDataBinder extends RecyclerViewDataBinder<DocsDataBinder.ViewHolder> {

    private List<Asset> docsList;
    /**
     * Built on first use by getOnClickListener and then reused for every row.
     */
    private View.OnClickListener clickListener;

    public DocsDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBinAdapter, List<Asset> list) {
        super(recyclerViewDataBinAdapter);
        this.docsList = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_docs, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        Asset asset = docsList.get(position);
        // Only the last row hides its divider; with three assets, positions 0 and 1 show it and
        // position 2 does not.
        holder.divider.setVisibility(docsList.size() - 1 == position ? View.GONE : View.VISIBLE);

        // Assets without a path or oid return here with no caption and no asset tag, so a recycled
        // row keeps nothing of the asset it showed before and its tap opens nothing.
        if (TextUtils.isEmpty(asset.getAssetPath()) || TextUtils.isEmpty(asset.getOid())) {
            holder.title.setText(null);
            holder.itemView.setTag(null);
            return;
        }

        // Both checks passed, so the asset has a path and an oid before its caption is shown and
        // it becomes the tag.
        holder.title.setText(asset.getCaption());

        holder.itemView.setTag(asset);
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    /**
     * Lazily creates one listener shared by all rows. It holds no row state and depends entirely
     * on the tag set in bindViewHolder, which is why bind sets or clears that tag on every call.
     */
    private View.OnClickListener getOnClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Asset asset = (Asset) v.getTag();
                    if(asset != null) {
                        // The asset's own table name and oid are logged along with the asset
                        // itself before navigation starts.
                        AnalyticsEngine.logDetailPageAttachmentViewedMetrics(asset.getEntityTableName(), asset.getOid(), asset);
                        Navigator.getInstance().openPdfAsset(asset, v.getContext());
                    }
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return docsList.size();
    }

    /**
     * Caches the row's title, icon and divider views once per inflation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_docs_row_title);
            icon = (ImageView) itemView.findViewById(R.id.view_session_detail_docs_row_icon);
            divider = itemView.findViewById(R.id.view_session_detail_docs_divider);
        }
    }
}
