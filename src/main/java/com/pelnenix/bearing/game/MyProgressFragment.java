/*
 * My Progress: an expandable list of the selected event's categories with their achievements and
 * rule actions, all from the game content provider. It also shows a log-in button to users who are
 * not signed in. The three cursors are queried once the view exists and are all handed to one
 * adapter.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.widget.ExpandableAchievementsAdapter;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

/**
 * My Progress: the game's categories, each with its achievement rules, and a log-in button for an
 * anonymous user.
 */
public class MyProgressFragment extends Fragment {

    /**
     * Shown or hidden by updateLogInButton according to the sign-in state.
     */
    Button logInButton;
    /**
     * Created in onCreateView; onViewCreated hands it its cursors.
     */
    ExpandableAchievementsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button sits above the list in a vertical stack.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        logInButton = new Button(getActivity());
        logInButton.setText(R.string.game_log_in);
        layout.addView(logInButton);
        ExpandableListView list = new ExpandableListView(getActivity());
        adapter = new ExpandableAchievementsAdapter(getActivity());
        list.setAdapter(adapter);
        layout.addView(list);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter joins rules to achievements on sorted uids, and reads the category uid from
        // the achievements' column 3.
        ContentResolver resolver = getActivity().getContentResolver();
        String[] event = {Event.getSelectedEventOid()};
        // Categories come in display order, by position.
        adapter.setCategoriesCursor(resolver.query(GameContentProvider.getUri("categories"),
                new String[]{"uid", "name"}, "event_oid = ?", event, "position"));
        // Sorted by uid to match the join the adapter makes.
        adapter.setAchievementsCursor(resolver.query(GameContentProvider.getUri("achievements"),
                new String[]{"uid", "points", "name", "category_uid", "position"}, "event_oid = ?", event, "uid"));
        // Sorted by achievement_uid so rows line up with the sorted achievements.
        adapter.setRuleActionsCursor(resolver.query(GameContentProvider.getUri("rule_actions"),
                new String[]{"achievement_uid", "times"}, "event_oid = ?", event, "achievement_uid"));
        // Run after the queries, so the button matches the sign-in state at the time the view was
        // created.
        updateLogInButton();
    }

    /**
     * Shows the log-in button to an anonymous user only.
     */
    void updateLogInButton() {
        // Reads the sign-in state each time it runs; call it again after a log-in to hide the
        // button.
        if (AuthenticationHelper.isAuthenticated()) {
            logInButton.setVisibility(View.GONE);
        } else {
            logInButton.setVisibility(View.VISIBLE);
            // A new listener each time, holding this fragment so the click can reach its activity.
            logInButton.setOnClickListener(new LogInClickListener(this));
        }
    }

    /**
     * Click handler that starts a log-in through the hosting activity.
     */
    static class LogInClickListener implements View.OnClickListener {
        /**
         * The fragment whose current activity receives the log-in request.
         */
        final MyProgressFragment fragment;

        LogInClickListener(MyProgressFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Asks the activity at the time of the click, not the one present when the listener was
         * made.
         */
        @Override
        public void onClick(View v) {
            // Does nothing when the fragment is detached (null activity) or the activity lacks
            // MenuItemSelectionActions.
            if(this.fragment.getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions) {
                ((MenuItemSelectionHandler.MenuItemSelectionActions)this.fragment.getActivity()).logIn();
            }

        }
    }
}
