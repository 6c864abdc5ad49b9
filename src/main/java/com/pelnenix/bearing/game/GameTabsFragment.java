/*
 * The game screen: a FragmentTabHost with the My Progress and Leaderboard tabs, inside the themed
 * tabbed parent. On every start, it refreshes the theme and the badge count. The count comes from
 * loading the current player of the selected event and counting their completed achievements.
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableTabbedFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.Player;

/**
 * The game screen: My Progress and Leaderboard tabs; the badge counts the achievements the current
 * player completed in the selected event.
 */
public class GameTabsFragment extends ThemeUpdateableTabbedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a tab host with the android.R.id.tabhost id and a container with
        // the game_tab_content id.
        View view = inflater.inflate(R.layout.game_tabs, container, false);
        FragmentTabHost tabs = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must come before addTab; the tabs' fragments go into the child fragment manager.
        tabs.setup(getActivity(), getChildFragmentManager(), R.id.game_tab_content);
        // The tab tags "progress" and "leaderboard" identify the tabs; the order of these calls
        // gives indices 0 and 1.
        tabs.addTab(tabs.newTabSpec("progress").setIndicator(getString(R.string.game_my_progress_tab)), MyProgressFragment.class, null);
        tabs.addTab(tabs.newTabSpec("leaderboard").setIndicator(getString(R.string.game_leaderboard_tab)), LeaderboardFragment.class, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done on every start, so a change of theme or progress made elsewhere shows when the
        // screen returns.
        updateTheme();
        updateNotificationsBadgeCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab index under "tab"; for example, 1 when the leaderboard is showing.
        outState.putInt("tab", tabHost.getCurrentTab());
    }

    /**
     * Returns the count as text, or "0" when there is no current player.
     */
    @Override
    protected String getNotificationsCount() {
        // The application's resolver: the screen may be gone when this runs on the badge's worker thread.
        Player.loadCurrentPlayer(ApplicationDelegate.getContext().getContentResolver(), Event.getSelectedEventOid());
        // Reads the player that the previous call loaded.
        Player player = Player.getCurrentPlayer();
        // The count is the number of completed achievement uids the player has.
        return String.valueOf(player == null ? 0 : player.loadCompletedAchievementUids().size());
    }
}
