/*
 * Shows the leaderboard of the selected event in a RecyclerView. In the background, the current
 * player is loaded and the leaderboard JSON is fetched with that player's access token. Back on
 * the main thread, the leaderboard rows and the player's own entry become a LeaderboardAdapter.
 */
package com.pelnenix.bearing.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.json.LeaderboardJSON;
import com.pelnenix.bearing.game.widget.LeaderboardAdapter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The event's leaderboard, fetched off the main thread for the current player.
 */
public class LeaderboardFragment extends Fragment {

    /**
     * Built in onCreateView; the background task and the post-execute step both use it.
     */
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is the whole view, so no layout file is needed.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request runs on a worker thread; onPostExecute then updates the list on the main
        // thread.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Loaded here because the leaderboard request needs the token of the current
                // player.
                Player.loadCurrentPlayer(recyclerView.getContext().getContentResolver(), Event.getSelectedEventOid());
                Player player = Player.getCurrentPlayer();
                // With no current player the request carries no headers map at all.
                return new LeaderboardJSON(player == null ? null
                        : Collections.singletonMap("Access-Token", player.getAccessToken())).requestJson();
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // A failed request leaves the rows null; the adapter is still set, so the list
                // shows its empty state rather than stale data.
                List<LeaderboardPlayer> players = json == null ? null : LeaderboardPlayer.loadForLeaderboard(json.optJSONArray("leaderboard"));
                // The player's own entry is optional; a missing "me" object leaves it null.
                Me me = json == null || json.optJSONObject("me") == null ? null : Me.loadForLeaderboard(json.optJSONObject("me"));
                recyclerView.setAdapter(new LeaderboardAdapter(players, me));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
