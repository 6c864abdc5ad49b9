/*
 * Base fragment for screens that show tabs in a FragmentTabHost and a notifications badge. When
 * the view is created it finds the badge, restores the selected tab index from the saved bundle
 * and selects that tab. updateTheme recolours the tab indicators with the host activity's action
 * bar colours, and does nothing until tabHost is set. updateNotificationsBadgeCount fetches the
 * count from the subclass on a background thread, then sets the badge text and visibility on the
 * UI thread.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.util.TabManager;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public abstract class ThemeUpdateableTabbedFragment extends ThemeUpdateableFragment {

    /**
     * Index of the selected tab: starts at 0 and is replaced only by a saved "tab" value.
     */
    private int tab = 0;
    protected FragmentTabHost tabHost;
    protected TextView notificationsCountView;

    /*
        Sets up the tab host, selects the current tab saved in the save instance state
         */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        notificationsCountView = (TextView) view.findViewById(R.id.notifications_badge_count);

        // tabHost is assigned only further down, so on the first view creation this call returns
        // without theming anything.
        updateTheme();

        // With no bundle, or a bundle without "tab", the earlier index is kept (0 on a fresh
        // fragment).
        if (bundle != null && bundle.containsKey("tab")) {
            tab = bundle.getInt("tab");
        }

        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(tab);
    }

    @Override
    protected void updateTheme() {
        if (tabHost != null) {
            // The host activity must be an AViewController, or this cast throws
            // ClassCastException.
            int actionBarBackgroundColor = ((AViewController) getActivity()).getActionBarBackgroundColor();
            int titleColor = ((AViewController) getActivity()).getActionBarTitleColor();
            final TabManager tabManager = new TabManager(actionBarBackgroundColor, titleColor, getResources());

            //Re-theme the tab indicators.
            TabWidget tabWidget = tabHost.getTabWidget();
            if (tabWidget != null) {
                tabManager.theme(tabWidget);
            }
        }
    }

    /**
     * Returns the count of notifications for this event, shown in the badge view.
     */
    abstract protected String getNotificationsCount();

    public void updateNotificationsBadgeCount() {
        if (notificationsCountView != null) {
            // getNotificationsCount runs off the UI thread, so subclasses may do slow lookups
            // there; onPostExecute then touches the view on the UI thread.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    return getNotificationsCount();
                }

                @Override
                protected void onPostExecute(String s) {

                    notificationsCountView.setText(s);

                    // A null or "0" count hides the badge and any other text shows it, so "3"
                    // makes the badge visible with text 3.
                    if (s == null || s.equals("0")) {
                        notificationsCountView.setVisibility(View.GONE);
                    } else {
                        notificationsCountView.setVisibility(View.VISIBLE);
                    }
                }
            };
            AsyncTaskInstrumentation.execute(task);
        }
    }
}
