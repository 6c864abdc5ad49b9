/*
 * Checks that requests built by CallbackRequestFactory and sent through NetworkQueue answer
 * through HttpClientResultCallback. A success delivers the status, the headers and the parsed JSON
 * body to didFinishRequest, and a failure reaches didFinishWithError as a HubError that carries a
 * code and the response headers. send turns the callback into a future and waits on it while the
 * main looper runs, because Volley delivers its answers there. header and assertError read the
 * results, and each test starts the stub server first.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.global.service.HubError.HubErrorCode;
import com.pelnenix.testing.TestSupport;

import java.net.HttpURLConnection;
import java.util.concurrent.CompletableFuture;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackRequestFactoryTest {

    /** Sends a factory-built request through the queue: Object[]{status, headers, result}, or the HubError. */
    public static Object send(int method, String url) throws Exception {
        // Whichever callback fires completes the future, so the caller gets either an Object[] or
        // a HubError and has to cast to match.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        NetworkQueue.getInstance().addToRequestQueue(CallbackRequestFactory.createRequest(method, url, new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int status, Header[] headers, Object result) {
                answer.complete(new Object[]{status, headers, result});
            }

            @Override
            public void didFinishWithError(HubError error) {
                answer.complete(error);
            }
        }, null));
        // Blocking on the main thread would stall the delivery of the callback, so offMain idles
        // the main looper until the future is done.
        return TestSupport.offMain(answer::get);
    }

    private static String header(Header[] headers, String name) {
        for (Header header : headers) {
            // Header names are compared without case, as HTTP treats them, so a lower-case
            // Content-Type still matches; the method returns null when no header has the name.
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    private static void assertError(HubErrorCode code, String header, String value, int method, String url) throws Exception {
        // If the request succeeds, the cast throws ClassCastException, so an unexpected success
        // fails the test.
        HubError error = (HubError) send(method, url);
        assertEquals(code, error.getStatusCode());
        assertEquals(value, header(error.getHeaders(), header));
    }

    @Test
    public void successReachesDidFinishRequest() throws Exception {
        TestSupport.startServer();
        Object[] answer = (Object[]) send(Request.Method.POST, "https://game.vendor.example/games/e7/players");
        assertEquals(HttpURLConnection.HTTP_CREATED, answer[0]);
        assertEquals("application/json; charset=utf-8", header((Header[]) answer[1], "Content-Type"));
        assertEquals("e7", ((JSONObject) answer[2]).getJSONObject("player").getString("event_oid"));
    }

    @Test
    public void errorsReachDidFinishWithErrorWithCodesAndHeaders() throws Exception {
        TestSupport.startServer();
        // The server echoes the status in X-Status, and the assertions tie the codes together: a
        // 403 maps to ERROR_PROCESSING_ITEM and a 404 to GENERIC_EXCEPTION.
        assertError(HubErrorCode.ERROR_PROCESSING_ITEM, "X-Status", "403", Request.Method.GET, "https://hub.vendor.example/status/403");
        // the game server refuses an action sent without the player's token
        assertError(HubErrorCode.UNAUTHORIZED_REQUEST, "Content-Type", "application/json; charset=utf-8",
                Request.Method.POST, "https://game.vendor.example/games/e7/players/p1/actions");
        assertError(HubErrorCode.GENERIC_EXCEPTION, "X-Status", "404", Request.Method.GET, "https://hub.vendor.example/status/404");
        // Nothing listens on port 1, so no response arrives at all; the error is generic and has
        // no headers to read.
        HubError noResponse = (HubError) send(Request.Method.GET, "https://hub.vendor.example:1/status/200");
        assertEquals(HubErrorCode.GENERIC_EXCEPTION, noResponse.getStatusCode());
        assertNull(noResponse.getHeaders());
    }
}
