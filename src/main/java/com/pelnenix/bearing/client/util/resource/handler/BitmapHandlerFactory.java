/*
 * Creates one BitmapHandler for a context and hands out that same instance every time.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

/**
 * Creates the bitmap handler of a context, once.
 */
public class BitmapHandlerFactory {

    /**
     * Built in the constructor; every getBitmapHandler call returns it.
     */
    private final BitmapHandler bitmapHandler;

    public BitmapHandlerFactory(Context context) {
        bitmapHandler = new BitmapHandler(context);
    }

    public BitmapHandler getBitmapHandler() {
        return bitmapHandler;
    }
}
