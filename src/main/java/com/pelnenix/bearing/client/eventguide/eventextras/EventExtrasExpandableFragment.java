/*
 * Builds the drawer's extras as a vertical list of tappable text entries inside a scroll view and
 * sends each tap to the hosting activity. Each entry carries its label's string resource id as its
 * tag, and onClick picks the action by that tag, so the text shown and the action run come from
 * the same id. onResume swaps the first entry between log in and log out, and hideDiagnosticTool
 * can drop one entry once the view exists.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

/**
 * The drawer's extras: one entry for each action of the guide's menu (Log in for an anonymous
 * user, Log out for a signed-in one), among them the diagnostic tool option.
 */
public class EventExtrasExpandableFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so onResume can relabel and retag it; it is set in onCreateView, which the fragment
     * lifecycle runs before onResume.
     */
    private TextView logInOrOut;
    /**
     * Null until onCreateView runs, which is why hideDiagnosticTool checks it.
     */
    private TextView diagnosticTool;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout entries = new LinearLayout(inflater.getContext());
        entries.setOrientation(LinearLayout.VERTICAL);
        // The first entry starts as log in; onResume corrects it for a signed-in user before the
        // drawer is used.
        logInOrOut = addEntry(entries, R.string.log_in);
        addEntry(entries, R.string.profile_settings);
        addEntry(entries, R.string.account_settings);
        addEntry(entries, R.string.cc_my_badge);
        addEntry(entries, R.string.edit_profile_photo);
        diagnosticTool = addEntry(entries, R.string.diagnostic_tool);
        addEntry(entries, R.string.all_events);
        ScrollView drawer = new ScrollView(inflater.getContext());
        drawer.addView(entries);
        return drawer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both text and tag change because onClick reads the tag: relabelling the text alone would
        // still call logIn for a signed-in user.
        int label = AuthenticationHelper.isAuthenticated() ? R.string.log_out : R.string.log_in;
        logInOrOut.setText(label);
        logInOrOut.setTag(label);
    }

    /**
     * Appends one entry, so the order of calls in onCreateView is the order on screen; the padding
     * values are in pixels.
     */
    private TextView addEntry(LinearLayout entries, int label) {
        TextView entry = new TextView(entries.getContext());
        entry.setText(label);
        entry.setTag(label);
        entry.setPadding(32, 32, 32, 32);
        entry.setOnClickListener(this);
        entries.addView(entry);
        return entry;
    }

    /** Calls the action of the tapped entry, by its label, on the activity. */
    @Override
    public void onClick(View entry) {
        // The hosting activity must implement MenuItemSelectionActions, or this cast throws
        // ClassCastException.
        MenuItemSelectionHandler.MenuItemSelectionActions actions = (MenuItemSelectionHandler.MenuItemSelectionActions) getActivity();
        int label = (Integer) entry.getTag();
        if (label == R.string.log_in) {
            actions.logIn();
        } else if (label == R.string.log_out) {
            actions.logOut();
        } else if (label == R.string.profile_settings) {
            actions.showProfileSettings();
        } else if (label == R.string.account_settings) {
            actions.showAccountSettings();
        } else if (label == R.string.cc_my_badge) {
            actions.showMyBadge();
        } else if (label == R.string.edit_profile_photo) {
            actions.editProfilePhoto();
        } else if (label == R.string.diagnostic_tool) {
            actions.showDiagnosticTool();
        } else {
            // Any other tag, which among the entries built here is only all_events, goes back to
            // all events.
            actions.backToAllEvents();
        }
    }

    public void hideDiagnosticTool() {
        // Before onCreateView the field is null and the call does nothing; it does not hide an
        // entry built later.
        if (diagnosticTool != null) {
            diagnosticTool.setVisibility(View.GONE);
        }
    }
}
