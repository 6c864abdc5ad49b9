/*
 * Static helpers that hand one image URL to Glide and display the result in an ImageView, sized to
 * fit that view. Glide is bound to the view's context, so the load follows that context's
 * lifecycle.
 */
package com.pelnenix.bearing.client.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from their URLs into image views through Glide.
 */
public class GlideImageLoader {

    /**
     * Scales the image to fill the whole view and crops whatever overflows.
     */
    public static void loadImage(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).centerCrop().into(view);
    }

    /**
     * The placeholder resource shows while the load runs, and the error resource replaces it if
     * the load fails.
     */
    public static void loadImage(ImageView view, String url, int placeholderResId, int errorResId) {
        Glide.with(view.getContext()).load(url).centerCrop().placeholder(placeholderResId).error(errorResId).into(view);
    }

    /**
     * Shows the image as decoded, with no crop or scaling transformation applied.
     */
    public static void loadImageWithoutTransform(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).dontTransform().into(view);
    }
}
