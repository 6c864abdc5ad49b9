/*
 * Singleton that turns URL strings into ACTION_VIEW intents and starts them. getIntentForUrl
 * builds the intent, and every openUrl overload funnels into the four-argument one that starts it.
 * The named methods only choose a URL and flags.
 */
package com.pelnenix.bearing.client.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.util.resource.BucketUtil;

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
        // -1 means no flags; passing 0 would also add none.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it is
        // added whatever flags were given.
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

    /**
     * Opens a launch item's URL (or any URL, without an item), then tells the callback.
     */
    public void openUrl(String url, Context context, LaunchItem launchItem, DrawerNavigationHelper.OnNavigationReadyCallback callback) {
        openUrl(url, context);
        // The callback runs right after startActivity returns, not when the new screen is shown.
        if (callback != null) {
            callback.onNavigationReady();
        }
    }

    public void handleSearch(Context context, String query) {
        // The query is URL-encoded, so "a b" becomes query=a%20b; a null query opens the search
        // without one.
        openUrl(query == null ? "nx://fullTextSearch" : "nx://fullTextSearch?query=" + Uri.encode(query), context);
    }

    public void returnToEventDirectory(Context context) {
        // NEW_TASK together with CLEAR_TASK clears the existing task, so back does not return to
        // the previous screens.
        openUrl("nx://eventDirectory", context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
    }

    public void showProfileSettings(Context context) {
        openUrl("nx://profileSettings", context);
    }

    public void showAccountSettings(Context context) {
        openUrl("nx://accountSettings", context);
    }

    /** Opens a document: its file in the hub's store (see BucketUtil). */
    public void openPdfAsset(Asset asset, Context context) {
        // The asset path is turned into a URL by BucketUtil before it is opened.
        openUrl(BucketUtil.parseBucketFlag(asset.getAssetPath()), context);
    }

    /** Opens a survey of an activity. */
    public void openSurvey(Survey survey, com.pelnenix.bearing.client.model.Activity activity, Context context) {
        // The builder encodes each parameter, and the entity table is always "activities".
        openUrl(Uri.parse("nx://survey").buildUpon().appendQueryParameter("surveyOid", survey.getOid())
                .appendQueryParameter("tableName", "activities").appendQueryParameter("oid", activity.getOid()).toString(), context);
    }
}
