package com.pelnenix.stubs.server;

import com.pelnenix.stubs.server.StubServer.Response;

import org.json.JSONObject;

/**
 * Stand-in for an HTTP status endpoint (not a real back end): on any stand-in host,
 * GET /status/{code} answers with the status it names, the code in its body and an X-Status header.
 */
class StatusStub {

    void register(StubServer server) {
        server.route("GET", "/status/(\\d{3})", request -> {
            int status = Integer.parseInt(request.path.group(1));
            return new Response(status, new JSONObject().put("status", status)).header("X-Status", String.valueOf(status));
        });
    }
}
