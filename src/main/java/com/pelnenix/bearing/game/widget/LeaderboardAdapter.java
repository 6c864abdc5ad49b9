/*
 * Turns a list of leaderboard players plus the viewing user's own record into RecyclerView rows.
 * getItemCount and getItemViewType together lay out the positions: a top-10 header at 0, one row
 * per listed player, then, when the user is outside the top 10, either a second header and the
 * user's own row (authenticated) or a single anonymous score row. An empty or null list collapses
 * everything to one anonymous row. onCreateViewHolder inflates a layout per view type and
 * onBindViewHolder dispatches on the holder class to fill it. The counting and binding methods
 * share the players list and me, both fixed at construction.
 */
package com.pelnenix.bearing.game.widget;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.GlideImageLoader;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;

import java.text.NumberFormat;
import java.util.List;

/**
 * A Recycler View Adapter for the leaderboard page.  This adapter is used to create individual rows
 * on the leaderboard dependent on the data contained in the list of LeaderboardPlayer.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes produced by getItemViewType; the two header codes share one layout and
     * differ only in the title picked by position.
     */
    private static final int HEADER_TOP_10_TYPE = 0;
    private static final int PLAYER_TYPE = 1;
    private static final int HEADER_PLAYER_TYPE = 2;
    private static final int CURRENT_PLAYER_TYPE = 3;
    private static final int ANONYMOUS_PLAYER_TYPE = 4;

    /**
     * May be null or empty; either case yields a single anonymous row. Adapter position i maps to
     * element i-1 because of the leading header.
     */
    private List<LeaderboardPlayer> players;
    /**
     * The viewing user's record; when null, no rows are added below the listed players and no row
     * is highlighted.
     */
    private Me me;

    public LeaderboardAdapter(List<LeaderboardPlayer> players, Me me) {
        this.players = players;
        this.me = me;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // An unknown code throws rather than returning a null holder.
        switch (viewType) {
            case HEADER_TOP_10_TYPE:
            case HEADER_PLAYER_TYPE:
                holder = createHeaderHolder(parent);
                break;
            case PLAYER_TYPE:
                holder = createPlayerHolder(parent);
                break;
            case CURRENT_PLAYER_TYPE:
                holder = createCurrentPlayerHolder(parent);
                break;
            case ANONYMOUS_PLAYER_TYPE:
                holder = createAnonymousPlayerHolder(parent);
                break;
            default:
                throw new RuntimeException("Unable to create view holder - there is no type that matches " +
                        viewType);
        }
        return holder;
    }

    /**
     * The header layout's root view must itself be a TextView, as VHHeader casts it directly.
     */
    private VHHeader createHeaderHolder(ViewGroup parent) {
        View header = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_leaderboard_header, parent, false);
        return new VHHeader(header);
    }

    private VHPlayer createPlayerHolder(ViewGroup parent) {
        View player = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_leaderboard_player, parent, false);
        return new VHPlayer(player);
    }

    private VHAnonymousPlayer createAnonymousPlayerHolder(ViewGroup parent) {
        View anonymousPlayer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_leaderboard_anonymous_player, parent, false);
        return new VHAnonymousPlayer(anonymousPlayer);
    }

    private VHCurrentPlayer createCurrentPlayerHolder(ViewGroup parent) {
        View currentPlayer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_leaderboard_current_player, parent, false);
        return new VHCurrentPlayer(currentPlayer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // VHCurrentPlayer must be tested before VHPlayer because it is a subclass; in the other
        // order the user's own row would be bound from the players list instead of from me.
        if (holder instanceof VHHeader) {
            bindHeaderHolder((VHHeader) holder, position);
        } else if (holder instanceof VHCurrentPlayer) {
            bindCurrentPlayerHolder((VHCurrentPlayer) holder);
        } else if (holder instanceof VHPlayer) {
            bindPlayerHolder((VHPlayer) holder, position);
        } else if (holder instanceof VHAnonymousPlayer) {
            bindAnonymousPlayerHolder((VHAnonymousPlayer) holder);
        }
    }

    private void bindHeaderHolder(VHHeader holder, int position) {
        // Position 0 is always the top-10 header; the only other header sits just after the listed
        // players and gets the your-rank title.
        if (0 == position) {
            holder.title.setText(ApplicationDelegate.getContext().getResources()
                    .getString(com.pelnenix.bearing.R.string.leaderboard_top_10_header));
        } else {
            holder.title.setText(ApplicationDelegate.getContext().getResources()
                    .getString(com.pelnenix.bearing.R.string.leaderboard_your_rank_header));
        }
    }

    private void bindPlayerHolder(VHPlayer holder, int position) {
        // index is off by 1 because of the header in the list
        LeaderboardPlayer player = getPlayer(position);
        // A null player leaves the row's views as they were.
        if (null != player) {
            bindPlayerData(holder, player);

            String playerIdent = player.getIdent();
            String currentIdent;
            if (null != me) {
                currentIdent = me.getIdent();
            } else {
                // no one is currently logged in, so set this as empty string to avoid matching
                currentIdent = "";
            }

            // check to see if the player is in the list because they're the current player
            if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(playerIdent) &&
                    playerIdent.equals(currentIdent)) {
                // Highlighted only when authenticated and the row's non-empty ident equals me's
                // ident; the isEmpty test stops an empty ident from matching the empty string used
                // when me is null.
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources()
                        .getColor(R.color.cc_super_light_grey));
            } else {
                // The else branch must reset to white, since a recycled holder may still carry the
                // grey highlight from an earlier binding.
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources()
                        .getColor(R.color.cc_white));
            }
        }
    }

    private void bindAnonymousPlayerHolder(VHAnonymousPlayer holder) {
        // Without me the score text is left as the layout or a previous binding set it.
        if (null != me) {
            holder.score.setText(NumberFormat.getInstance().format(me.getScore()));
        }
    }

    private void bindCurrentPlayerHolder(VHCurrentPlayer holder) {
        if (null != me) {
            bindPlayerData(holder, me);
        }
    }

    private void bindPlayerData(VHPlayer holder, LeaderboardPlayer player) {
        // NumberFormat.getInstance uses the default locale, so a score of 12345 shows as 12,345
        // under a US locale.
        holder.rank.setText(NumberFormat.getInstance().format(player.getRank()));
        GlideImageLoader.loadImage(holder.avatar, player.getAvatarUrl());
        holder.name.setText(player.getName());
        holder.score.setText(NumberFormat.getInstance().format(player.getScore()));
    }

    /**
     * Subtracts one for the top-10 header, so position 1 reads element 0; returns null when the
     * list is null or the size check rejects the index.
     */
    private LeaderboardPlayer getPlayer(int position) {
        LeaderboardPlayer player = null;

        // check to make sure the index is valid before attempting to retrieve an object from the list
        if (null != players && players.size() >= position - 1) {
            player = players.get(position - 1);
        }

        return player;
    }

    @Override
    public int getItemCount() {
        int itemCount;
        // Worked count with 10 players and me outside the top 10: authenticated gives 13 rows
        // (header, 10 players, header, own row), otherwise 12 (header, 10 players, anonymous row).
        // If me is null or in the top 10, the result is 11.
        if (hasPlayers()) {
            if (null != me && !me.isInTop10()) {
                // account for both headers and the current player row, or the header and the anonymous player row
                if (AuthenticationHelper.isAuthenticated()) {
                    itemCount = players.size() + 3;
                } else {
                    itemCount = players.size() + 2;
                }
            } else {
                // account for header
                itemCount = players.size() + 1;
            }
        } else {
            itemCount = 1;  // only the anonymous leaderboard player will show up
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // ANONYMOUS_PLAYER_TYPE is the fallback for an empty list and for the row after the
        // players when the user is not authenticated.
        int itemViewType = ANONYMOUS_PLAYER_TYPE;

        if (hasPlayers()) {
            if (0 == position) {
                itemViewType = HEADER_TOP_10_TYPE;
            } else if (position < players.size() + 1) {
                itemViewType = PLAYER_TYPE;
            } else if (AuthenticationHelper.isAuthenticated()) {
                // With 10 players, position 11 is the your-rank header and position 12 the user's
                // own row; getItemCount only reaches these positions when me is outside the top
                // 10.
                if (position == (players.size() + 1)) {
                    itemViewType = HEADER_PLAYER_TYPE;
                } else if (position == (players.size() + 2)) {
                    itemViewType = CURRENT_PLAYER_TYPE;
                }
            }
        }

        return itemViewType;
    }

    private boolean hasPlayers() {
        return null != players && players.size() > 0;
    }

    public static class VHHeader extends RecyclerView.ViewHolder {

        public TextView title;

        public VHHeader(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    public static class VHPlayer extends RecyclerView.ViewHolder {

        public TextView rank;
        public ImageView avatar;
        public TextView name;
        public TextView score;

        public VHPlayer(View itemView) {
            super(itemView);

            // All four ids must exist in both the player and current-player layouts, since
            // VHCurrentPlayer reuses this constructor.
            rank = (TextView) itemView.findViewById(R.id.rank);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }

    /**
     * Adds no fields; a distinct type lets onCreateViewHolder use the current-player layout and
     * onBindViewHolder bind it from me while reusing VHPlayer's views.
     */
    public static class VHCurrentPlayer extends VHPlayer {

        public VHCurrentPlayer(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only a score view is looked up, since the anonymous row shows just the user's score.
     */
    public static class VHAnonymousPlayer extends RecyclerView.ViewHolder {

        public TextView score;

        public VHAnonymousPlayer(View itemView) {
            super(itemView);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}
