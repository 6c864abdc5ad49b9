package com.pelnenix.stubs.server;

import com.pelnenix.stubs.server.StubServer.Request;
import com.pelnenix.stubs.server.StubServer.Response;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server: players per event, their actions, the progress those actions
 * make on the rule actions of the game defined in stubs/game.json, and the leaderboard.
 */
class GameServerStub {

    private static final class Player {
        final String uuid = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        final String name;
        final Set<String> actionUuids = new HashSet<>();
        final Map<String, Integer> triggers = new HashMap<>();

        Player(String name) {
            this.name = name;
        }
    }

    private final Map<String, List<Player>> players = new HashMap<>();
    private final JSONArray achievements;

    GameServerStub() throws Exception {
        achievements = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/game.json")), StandardCharsets.UTF_8))
                .getJSONArray("achievements");
    }

    void register(StubServer server) {
        server.route("POST", "/games/([^/]+)/players", this::createPlayer);
        server.route("POST", "/games/([^/]+)/players/([^/]+)/actions", this::takeActions);
        server.route("GET", "/games/([^/]+)/leaderboard", this::leaderboard);
    }

    private synchronized List<Player> players(String event) {
        return players.computeIfAbsent(event, e -> new ArrayList<>());
    }

    private synchronized Response createPlayer(Request request) throws Exception {
        String event = request.path.group(1);
        Player player = new Player("Player " + (players(event).size() + 1));
        players(event).add(player);
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("player", new JSONObject()
                .put("event_oid", event).put("uuid", player.uuid).put("anonymous_access_token", player.token)));
    }

    private synchronized Response takeActions(Request request) throws Exception {
        Player player = find(request.path.group(1), request.header("Access-Token"));
        if (player == null || !player.uuid.equals(request.path.group(2))) {
            return new Response(HttpURLConnection.HTTP_UNAUTHORIZED, new JSONObject().put("error", "invalid access token"));
        }
        JSONArray actions = new JSONObject(request.body).getJSONArray("player_actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            if (player.actionUuids.add(action.getString("uuid"))) {
                player.triggers.merge(action.getString("trigger_name"), 1, Integer::sum);
            }
        }
        JSONArray progress = new JSONArray();
        for (int i = 0; i < achievements.length(); i++) {
            JSONObject achievement = achievements.getJSONObject(i);
            JSONArray rules = achievement.getJSONArray("rule_actions");
            for (int j = 0; j < rules.length(); j++) {
                JSONObject rule = rules.getJSONObject(j);
                int times = rule.getInt("times");
                progress.put(new JSONObject().put("achievement_uid", achievement.getString("uid"))
                        .put("trigger_name", rule.getString("trigger_name")).put("total", times)
                        .put("completed", Math.min(times, player.triggers.getOrDefault(rule.getString("trigger_name"), 0))));
            }
        }
        return new Response(HttpURLConnection.HTTP_OK, new JSONObject().put("progress", progress));
    }

    /** The points of the achievements whose rule actions are all completed. */
    private int points(Player player) throws Exception {
        int points = 0;
        for (int i = 0; i < achievements.length(); i++) {
            JSONObject achievement = achievements.getJSONObject(i);
            JSONArray rules = achievement.getJSONArray("rule_actions");
            boolean done = true;
            for (int j = 0; j < rules.length(); j++) {
                JSONObject rule = rules.getJSONObject(j);
                done &= player.triggers.getOrDefault(rule.getString("trigger_name"), 0) >= rule.getInt("times");
            }
            points += done ? achievement.getInt("points") : 0;
        }
        return points;
    }

    private synchronized Response leaderboard(Request request) throws Exception {
        List<Player> ranked = new ArrayList<>(players(request.path.group(1)));
        Map<Player, Integer> points = new HashMap<>();
        for (Player player : ranked) {
            points.put(player, points(player));
        }
        ranked.sort((a, b) -> points.get(b) - points.get(a));
        JSONArray leaderboard = new JSONArray();
        JSONObject me = null;
        for (int i = 0; i < ranked.size(); i++) {
            Player player = ranked.get(i);
            JSONObject row = new JSONObject().put("rank", i + 1).put("name", player.name)
                    .put("score", points.get(player)).put("ident", player.uuid).put("oid", player.uuid);
            if (i < 10) {
                leaderboard.put(row);
            }
            if (player.token.equals(request.header("Access-Token"))) {
                me = row;
            }
        }
        JSONObject result = new JSONObject().put("leaderboard", leaderboard);
        return new Response(HttpURLConnection.HTTP_OK, me == null ? result : result.put("me", me));
    }

    private Player find(String event, String token) {
        for (Player player : players(event)) {
            if (player.token.equals(token)) {
                return player;
            }
        }
        return null;
    }
}
