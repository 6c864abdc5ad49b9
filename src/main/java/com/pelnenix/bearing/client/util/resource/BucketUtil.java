/*
 * Turns image URLs that start with the bucket flag into https URLs under the hub's base address,
 * for full images or thumbnails.
 */
package com.pelnenix.bearing.client.util.resource;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;

/**
 * Image URLs may begin with the bucket flag "bucket://", the hub's file store: the full images
 * are under /assets/, their thumbnails under /assets/thumbs/. Other URLs stay as they are.
 */
public class BucketUtil {

    /**
     * The prefix removed before the rest of the URL is appended to the hub folder.
     */
    private static final String FLAG = "bucket://";

    public static String parseBucketFlag(String url) {
        return replaceFlag(url, "/assets/");
    }

    public static String parseThumbBucketFlag(String url) {
        return replaceFlag(url, "/assets/thumbs/");
    }

    private static String replaceFlag(String url, String folder) {
        // A null URL, or one without the flag, is returned unchanged.
        return url != null && url.startsWith(FLAG)
                ? "https://" + CompassUriBuilder.getHubBaseUrl() + folder + url.substring(FLAG.length()) : url;
    }
}
