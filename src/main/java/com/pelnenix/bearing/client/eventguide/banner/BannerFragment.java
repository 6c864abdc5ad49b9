package com.pelnenix.bearing.client.eventguide.banner;

import android.support.v4.app.Fragment;

/**
 * The event's banner area; a guide activity that shows banners creates it in initBannerFragment.
 */
public class BannerFragment extends Fragment {
}
