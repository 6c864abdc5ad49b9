/*
 * Entry point for cancelling the app's pending requests in the shared NetworkQueue.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Context;

/**
 * The app's HTTP requests, made through NetworkQueue; a request tagged with a context belongs to it.
 */
public class CompassHttpClient {

    public static void cancelAllRequestsInContext(Context context) {
        // Cancels queued and running requests whose tag is this object; requests added without a
        // tag were tagged with the application context.
        NetworkQueue.getInstance().cancelAll(context);
    }
}
