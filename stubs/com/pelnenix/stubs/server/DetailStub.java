package com.pelnenix.stubs.server;

import com.pelnenix.stubs.server.StubServer.Request;
import com.pelnenix.stubs.server.StubServer.Response;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the hub's session detail endpoints: ratings (one per rating oid, so a re-rating
 * replaces the earlier one), check-in shares and bookmarks (one per user token and entity), and
 * the activity extras computed from them: average rating and check-in count.
 */
class DetailStub {

    /** Per event: rating oid -> {entity oid, value}. */
    private final Map<String, Map<String, Object[]>> ratings = new HashMap<>();
    /** Per event and entity oid: the tokens of the users who checked in. */
    private final Map<String, Set<String>> checkins = new HashMap<>();
    /** Per user token: "table/oid" of the entities bookmarked. */
    private final Map<String, Set<String>> bookmarks = new HashMap<>();

    void register(StubServer server) {
        server.route("GET", "/api/v3/events/([^/]+)/activity_extras", this::extras);
        server.route("POST", "/api/v3/events/([^/]+)/ratings", this::rate);
        server.route("POST", "/api/v3/events/([^/]+)/shared_items", this::share);
        server.route("POST", "/api/v3/events/([^/]+)/bookmarks", this::bookmark);
        server.route("DELETE", "/api/v3/events/([^/]+)/bookmarks/([^/]+)/([^/]+)", this::unbookmark);
    }

    private synchronized Response extras(Request request) throws Exception {
        String event = request.path.group(1);
        JSONArray extras = new JSONArray();
        for (String oid : request.query.getOrDefault("oids", "").split(",")) {
            double sum = 0;
            int count = 0;
            for (Object[] rating : ratings.getOrDefault(event, new HashMap<>()).values()) {
                if (rating[0].equals(oid)) {
                    sum += (Integer) rating[1];
                    count++;
                }
            }
            extras.put(new JSONObject().put("oid", oid).put("average_rating", count == 0 ? 0 : sum / count)
                    .put("checkin_count", checkins.getOrDefault(event + "/" + oid, new HashSet<>()).size()));
        }
        return new Response(HttpURLConnection.HTTP_OK, new JSONObject().put("activity_extras", extras));
    }

    private synchronized Response rate(Request request) throws Exception {
        JSONObject rating = new JSONObject(request.body).getJSONObject("rating");
        ratings.computeIfAbsent(request.path.group(1), e -> new LinkedHashMap<>())
                .put(rating.getString("oid"), new Object[]{rating.getString("entity_oid"), rating.getInt("value")});
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("rating", rating));
    }

    private synchronized Response share(Request request) throws Exception {
        String token = request.header("Access-Token");
        if (token == null) {
            return new Response(HttpURLConnection.HTTP_UNAUTHORIZED, new JSONObject().put("error", "sign in to share"));
        }
        JSONObject item = new JSONObject(request.body).getJSONObject("shared_item");
        Set<String> users = checkins.computeIfAbsent(request.path.group(1) + "/" + item.getString("entity_oid"), k -> new HashSet<>());
        if ("checkin".equals(item.getString("share_type"))) {
            users.add(token);
        }
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("shared_item", item).put("checkin_count", users.size()));
    }

    private synchronized Response bookmark(Request request) throws Exception {
        JSONObject bookmark = new JSONObject(request.body).getJSONObject("bookmark");
        return changeBookmarks(request, bookmark.getString("entity_table_name") + "/" + bookmark.getString("entity_oid"), true);
    }

    private synchronized Response unbookmark(Request request) throws Exception {
        return changeBookmarks(request, request.path.group(2) + "/" + request.path.group(3), false);
    }

    private Response changeBookmarks(Request request, String entity, boolean add) throws Exception {
        String token = request.header("Access-Token");
        if (token == null) {
            return new Response(HttpURLConnection.HTTP_UNAUTHORIZED, new JSONObject().put("error", "sign in to bookmark"));
        }
        Set<String> mine = bookmarks.computeIfAbsent(token, k -> new HashSet<>());
        if (add) {
            mine.add(entity);
        } else {
            mine.remove(entity);
        }
        return new Response(HttpURLConnection.HTTP_OK, new JSONObject().put("bookmarks", new JSONArray(mine)));
    }
}
