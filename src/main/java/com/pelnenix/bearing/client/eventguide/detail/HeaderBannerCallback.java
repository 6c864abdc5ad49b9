/*
 * Handles the survey alert banner on a session detail screen. A click scrolls the fragment's list
 * to the section header row, and dismissing it hides the banner.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBanner;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;

class HeaderBannerCallback implements AlertBannerCallback {

    final SectionHeaderDataBinder headerDataBinder;
    final  AlertBanner surveysBanner;
    final SessionDetailFragment fragment;

    HeaderBannerCallback(SessionDetailFragment fragment, SectionHeaderDataBinder headerDataBinder, AlertBanner surveysBanner) {
        this.fragment = fragment;
        this.headerDataBinder = headerDataBinder;
        this.surveysBanner = surveysBanner;
    }

    @Override
    public void onBannerClick() {
        // Finds the adapter position of the header binder's first item (index 0), so the smooth
        // scroll lands on that section header.
        int position = fragment.adapter.getPosition(headerDataBinder, 0);
        fragment.recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void onDismiss() {
        surveysBanner.dismiss();
    }
}
