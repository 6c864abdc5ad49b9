/*
 * Picks whether the gallery shows photos as a grid or one at a time full screen.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

/**
 * How the gallery shows its photos.
 */
public enum GalleryMode {
    GRID,
    FULL_SCREEN
}
