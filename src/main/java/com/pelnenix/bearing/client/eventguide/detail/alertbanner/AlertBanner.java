package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

/**
 * Contract for a banner that callers check with shouldDisplay and can dismiss.
 */
public interface AlertBanner {

    public boolean shouldDisplay();

    public void dismiss();

}
