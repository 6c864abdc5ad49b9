/*
 * An image source that can hand its URL to BitmapHandler.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * An image that can be loaded: its URL.
 */
public interface ILoadable {
    /**
     * Passed as is to Glide.
     */
    String getLoadableUrl();
}
