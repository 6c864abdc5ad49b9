/*
 * Callback interface for an alert banner's two user actions: tapping the banner and dismissing it.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

/**
 * Taps on an alert banner and on its dismiss icon.
 */
public interface AlertBannerCallback {
    void onBannerClick();

    void onDismiss();
}
