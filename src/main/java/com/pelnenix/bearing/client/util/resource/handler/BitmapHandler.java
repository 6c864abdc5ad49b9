/*
 * Loads the image of an ILoadable into a view through GlideImageLoader. Closing clears Glide's
 * memory cache for the whole app.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.util.GlideImageLoader;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Loads the bitmaps of one context into image views; closing it releases the bitmaps held in memory.
 */
public class BitmapHandler implements Closeable {

    /**
     * Used only by close, to reach Glide's memory cache.
     */
    private final Context context;

    /**
     * Package-private; created by BitmapHandlerFactory.
     */
    BitmapHandler(Context context) {
        this.context = context;
    }

    public void load(ILoadable loadable, ImageView view) {
        // Cropped to fill the view, with no placeholder and no error image.
        GlideImageLoader.loadImage(view, loadable.getLoadableUrl());
    }

    @Override
    public void close() throws IOException {
        // Clears the whole in-memory cache, so images shown by other screens are decoded again on
        // their next load.
        Glide.get(context).clearMemory();
    }
}
