package com.pelnenix.stubs.server;

import com.pelnenix.stubs.server.StubServer.Request;
import com.pelnenix.stubs.server.StubServer.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the hub's attendee endpoints (not the real back end). It serves the attendees it
 * holds per event, PAGE_SIZE to a page, ordered by oid: the attendee directory (the first page
 * lists the URLs of the other pages under "remaining" and, under "next_sync", the URL of the
 * changes after the newest one it holds; with since=... only the attendees changed after it,
 * removed ones marked "removed") and the V3 list ("attendee_directory", a Paging header with total
 * and next, since honoured). An event it holds no attendees of is unknown to it: 404. Tests store
 * attendees with POST .../attendees (putAttendees), and with them the directory's "search_view"
 * for the event (browse, search_only, none; omitted until given).
 */
public class HubServerStub {

    private static final int PAGE_SIZE = 100;
    private final Map<String, Map<String, JSONObject>> attendees = new HashMap<>();
    private final Map<String, String> searchViews = new HashMap<>();

    /**
     * Test-side setup: stores the event's attendees, changed now, in the running stand-in (which
     * may have been loaded by another Robolectric sandbox); "removed": true removes one. A
     * searchView other than null becomes the event's "search_view".
     */
    public static void putAttendees(String event, String searchView, JSONArray rows) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://hub.vendor.example/api/v3/events/"
                + event + "/attendees" + (searchView == null ? "" : "?search_view=" + searchView)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }

    void register(StubServer server) {
        server.route("POST", "/api/v3/events/([^/]+)/attendees", this::store);
        server.route("GET", "/api/v3/events/([^/]+)/attendee_directory", this::directory);
        server.route("GET", "/api/v3/events/([^/]+)/attendees", this::list);
    }

    private synchronized Response store(Request request) throws Exception {
        JSONArray rows = new JSONArray(request.body);
        String now = format(new Date());
        if (request.query.containsKey("search_view")) {
            searchViews.put(request.path.group(1), request.query.get("search_view"));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i).put("updated_at", now);
            attendees.computeIfAbsent(request.path.group(1), e -> new TreeMap<>()).put(row.getString("oid"), row);
        }
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("stored", rows.length()));
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** The attendees changed after since (all when null); removed ones only when asked. */
    private List<JSONObject> changed(String event, String since, boolean withRemoved) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : attendees.get(event).values()) {
            if ((since == null || row.optString("updated_at").compareTo(since) > 0)
                    && (withRemoved || !row.optBoolean("removed"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The request's URL with the given query parameters replaced (a null value drops one). */
    private static String link(Request request, String... pairs) {
        Map<String, String> query = new TreeMap<>(request.query);
        for (int i = 0; i < pairs.length; i += 2) {
            query.put(pairs[i], pairs[i + 1]);
        }
        StringBuilder url = new StringBuilder("https://" + request.host + request.path.group());
        char separator = '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null) {
                url.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return url.toString();
    }

    private synchronized Response directory(Request request) throws Exception {
        String event = request.path.group(1);
        if (!attendees.containsKey(event)) {
            return new Response(HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("error", "unknown event"));
        }
        String since = request.query.get("since");
        List<JSONObject> rows = changed(event, since, since != null);
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        JSONObject result = new JSONObject()
                .put("attendees", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))))
                .put("search_view", searchViews.get(event));
        if (page == 1) {
            JSONArray remaining = new JSONArray();
            for (int next = 2; (next - 1) * PAGE_SIZE < rows.size(); next++) {
                remaining.put(link(request, "page", String.valueOf(next)));
            }
            String newest = "";
            for (JSONObject row : attendees.get(event).values()) {
                newest = row.getString("updated_at").compareTo(newest) > 0 ? row.getString("updated_at") : newest;
            }
            result.put("remaining", remaining).put("next_sync", link(request, "since", newest));
        }
        return new Response(HttpURLConnection.HTTP_OK, result);
    }

    private synchronized Response list(Request request) throws Exception {
        String event = request.path.group(1);
        if (!attendees.containsKey(event)) {
            return new Response(HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("error", "unknown event"));
        }
        List<JSONObject> rows = changed(event, request.query.get("since"), false);
        int perPage = Math.min(PAGE_SIZE, Integer.parseInt(request.query.getOrDefault("per_page", "500")));
        int offset = Math.min(rows.size(), Integer.parseInt(request.query.getOrDefault("offset", "0")));
        JSONObject paging = new JSONObject().put("total", rows.size());
        if (offset + perPage < rows.size()) {
            paging.put("next", link(request, "offset", String.valueOf(offset + perPage),
                    "per_page", String.valueOf(perPage), "cache-bypass", null));
        }
        return new Response(HttpURLConnection.HTTP_OK, new JSONObject().put("attendee_directory",
                new JSONArray(rows.subList(offset, Math.min(rows.size(), offset + perPage)))))
                .header("Paging", paging.toString());
    }
}
