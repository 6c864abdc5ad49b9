/*
 * Binds a single alert-banner row into a session-detail list. It inflates the banner layout, shows
 * the action text and sends taps on the banner body to the callback. The dismiss icon hides the
 * banner and its header on this holder, then tells the callback. The text and the body tap handler
 * are set only when a callback was given, but the dismiss icon works either way.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

public class ActionAlertBannerDataBinder extends RecyclerViewDataBinder<ActionAlertBannerDataBinder.ViewHolder> {

    private String actionText;
    /**
     * May be null, in which case the banner shows no action text and only the dismiss icon reacts
     * to taps.
     */
    private AlertBannerCallback callback;

    public ActionAlertBannerDataBinder(SessionDetailAdapter recyclerViewDataBinAdapter,
                                       String actionText,
                                       AlertBannerCallback callback) {
        super(recyclerViewDataBinAdapter);
        this.actionText = actionText;
        this.callback = callback;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_detail_alert_banner, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {

        // With a null callback the text view is never written, so the row shows whatever text the
        // layout itself holds.
        if(callback != null) {
            holder.text.setText(actionText);
            holder.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onBannerClick();
                }
            });
        }

        // Dismissal only changes visibility on this holder's views. No dismissed flag is stored
        // here, and bind never sets the views visible again, so a holder stays hidden once
        // dismissed.
        holder.dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                holder.banner.setVisibility(View.GONE);
                holder.header.setVisibility(View.GONE);
                if(callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The banner is always exactly one row, whatever the callback or text.
        return 1;
    }

    /**
     * Looks up the four views once per inflated row, so binds do not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView dismissIcon;
        private final TextView text;
        private final RelativeLayout banner;
        private final View header;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.view_session_detail_alert_banner_text);
            banner = (RelativeLayout) itemView.findViewById(R.id.session_detail_alert_banner_main_content);
            header = itemView.findViewById(R.id.session_detail_alert_banner_header);
            dismissIcon = (ImageView) itemView.findViewById(R.id.view_session_detail_alert_banner_dismiss_image);
        }
    }
}
