package com.pelnenix.stubs.server;

import com.pelnenix.stubs.server.StubServer.Request;
import com.pelnenix.stubs.server.StubServer.Response;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the hub's guide endpoints: survey respondent tokens per event, an event's ad hoc
 * push notification services, and the signed-in user's profile photo (named by its content), which
 * it serves at the URL it answers.
 */
class GuideServerStub {

    private final Map<String, String> pushServices = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    void register(StubServer server) {
        server.route("POST", "/api/v3/events/([^/]+)/survey_respondent_access_tokens", this::respondentToken);
        server.route("POST", "/api/v3/events/([^/]+)/ad_hoc_push_notification_services", this::pushServices);
        server.route("POST", "/api/v3/users/me/photo", this::photo);
        server.route("GET", "/photos/([0-9a-f]+)\\.jpg", this::servePhoto);
    }

    private Response respondentToken(Request request) throws Exception {
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("event_oid", request.path.group(1))
                .put("access_token", UUID.randomUUID().toString()).put("expires_in", 3600));
    }

    private synchronized Response pushServices(Request request) throws Exception {
        String service = pushServices.computeIfAbsent(request.path.group(1), event -> "push-" + UUID.randomUUID());
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("services", new JSONArray().put(service)));
    }

    private synchronized Response photo(Request request) throws Exception {
        String token = request.header("Access-Token");
        JSONObject body = new JSONObject(request.body);
        if (token == null || !body.has("photo")) {
            return new Response(token == null ? HttpURLConnection.HTTP_UNAUTHORIZED : 422, new JSONObject().put("error", "token and photo needed"));
        }
        byte[] photo = Base64.getDecoder().decode(body.getString("photo"));
        StringBuilder name = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(photo)) {
            name.append(String.format("%02x", b));
        }
        photos.put(name.toString(), photo);
        return new Response(HttpURLConnection.HTTP_CREATED, new JSONObject().put("icon_url", "https://hub.vendor.example/photos/" + name + ".jpg"));
    }

    private synchronized Response servePhoto(Request request) throws Exception {
        byte[] photo = photos.get(request.path.group(1));
        return photo == null ? new Response(HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("error", "no such photo"))
                : new Response(HttpURLConnection.HTTP_OK, photo).header("Content-Type", "image/jpeg");
    }
}
