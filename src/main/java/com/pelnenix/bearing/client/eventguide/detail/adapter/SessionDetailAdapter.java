/*
 * Adds nothing to RecyclerViewListBindAdapter; ActionAlertBannerDataBinder requires this type as
 * its adapter.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;

public class SessionDetailAdapter extends RecyclerViewListBindAdapter {
}
