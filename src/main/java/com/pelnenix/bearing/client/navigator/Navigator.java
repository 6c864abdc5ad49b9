package com.pelnenix.bearing.client.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the app's URLs: an nx:// URL (or a web URL) becomes an ACTION_VIEW intent with the URL as
 * its data, started from the given context.
 */
public class Navigator {

    private static final Navigator instance = new Navigator();

    public static Navigator getInstance() {
        return instance;
    }

    /**
     * The intent that opens the URL; flags of -1 add none.
     */
    public Intent getIntentForUrl(String url, Context context, int flags, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (flags != -1) {
            intent.addFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public void openUrl(String url, Context context) {
        openUrl(url, context, -1, null);
    }

    public void openUrl(String url, Context context, int flags, Bundle extras) {
        context.startActivity(getIntentForUrl(url, context, flags, extras));
    }
}
