/*
 * Shows an image by passing a loadable and this view to a BitmapHandler, which does the loading.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * An image view that shows a loadable image through its bitmap handler.
 */
public class LoadableImageView extends ImageView {

    private BitmapHandler bitmapHandler;

    public LoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapHandler(BitmapHandler bitmapHandler) {
        this.bitmapHandler = bitmapHandler;
    }

    /**
     * Call setBitmapHandler first; until then the handler is null and this line throws a
     * NullPointerException.
     */
    public void setLoadable(ILoadable loadable) {
        bitmapHandler.load(loadable, this);
    }
}
