/*
 * Collects an entity's photos and opens the gallery screen in full-screen mode through the
 * Navigator, passing the tapped photo's index and a copy of all photos. The list grows with each
 * addAllAssets until clearAllAssets empties it, so reloading without clearing first leaves
 * duplicates, and indexOf then finds the first copy.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.Context;
import android.os.Bundle;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigator.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an entity's photos in the full-screen gallery, at the photo tapped.
 */
public class FullScreenImageLoader {

    private final Context context;
    private final String tableName;
    private final String oid;
    /**
     * Order matters: the index sent as position is the photo's place in this list.
     */
    private final ArrayList<Asset> assets = new ArrayList<Asset>();

    public FullScreenImageLoader(Context context, String tableName, String oid) {
        this.context = context;
        this.tableName = tableName;
        this.oid = oid;
    }

    public void clearAllAssets() {
        assets.clear();
    }

    public void addAllAssets(List<Asset> photos) {
        assets.addAll(photos);
    }

    public void show(Asset photo) {
        // indexOf compares with equals and gives -1 when the photo was never added.
        CompassUriBuilder uri = new CompassUriBuilder("nx://gallery")
                .appendQueryParameter("galleryMode", String.valueOf(GalleryMode.FULL_SCREEN))
                .appendQueryParameter("tableName", tableName)
                .appendQueryParameter("oid", oid)
                .appendQueryParameter("position", String.valueOf(assets.indexOf(photo)));
        Bundle extras = new Bundle();
        // A copy goes into the bundle, so later clears or additions here do not change the list
        // the gallery received.
        extras.putParcelableArrayList("allPhotos", new ArrayList<Asset>(assets));
        Navigator.getInstance().openUrl(uri.toString(), context, -1, extras);
    }
}
