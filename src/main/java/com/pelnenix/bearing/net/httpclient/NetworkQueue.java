/*
 * Holds the single Volley queue, created on first use and routed through HurlStack. Every URL
 * passes through a rewriter that maps known hosts to a proxy while integration testing is on.
 * Nested request types add JSON and token headers to each request. CallbackRequest also turns the
 * response's status, headers and body into a CallbackResponse.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.util.testing.CalabashHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's one Volley request queue. With integration testing on, requests to the known hosts
 * are sent to the proxy server instead (CalabashHelper).
 */
public class NetworkQueue {

    /**
     * Created lazily under getInstance's lock.
     */
    private static NetworkQueue instance;

    /**
     * Built with the application context, so it outlives any single screen.
     */
    private final RequestQueue requestQueue;

    private NetworkQueue() {
        // Each request's URL goes through this rewriter before the connection opens.
        requestQueue = Volley.newRequestQueue(ApplicationDelegate.getContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Checked per request, so switching the testing flag affects the next request
                // sent.
                return CalabashHelper.TESTING_INTEGRATION ? CalabashHelper.mapUrl(originalUrl) : originalUrl;
            }
        }));
    }

    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    /**
     * Returns the request as the queue accepted it, so callers can cancel it later.
     */
    public <T> Request<T> addToRequestQueue(Request<T> request) {
        if (request.getTag() == null) {
            // Untagged requests are tagged with the application context, so
            // cancelAllRequestsInContext with that context cancels them all.
            request.setTag(ApplicationDelegate.getContext());
        }
        return requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request whose tag is tag.
     */
    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Adds the headers every request to the hub carries: JSON, and the user's token when signed in.
     */
    public static Map<String, String> insertStandardHeaders(Map<String, String> headers) {
        // Works on a copy, so the caller's map, possibly one Volley shares, is left as it was.
        Map<String, String> result = new HashMap<String, String>(headers);
        result.put("Accept", "application/json");
        // When not signed in no Access-Token is sent.
        if (AuthenticationHelper.isAuthenticated()) {
            result.put("Access-Token", AuthenticationHelper.getLocalAccessToken());
        }
        return result;
    }

    /**
     * A JSON object request that sends the headers added to it beside the standard ones.
     */
    public static class CCJsonObjectRequest extends JsonObjectRequest {

        /**
         * Headers set with addHeader; sent after the standard ones.
         */
        private final Map<String, String> headers = new HashMap<String, String>();

        public CCJsonObjectRequest(int method, String url, JSONObject body,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        /**
         * Replaces any earlier value for the same name.
         */
        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> result = insertStandardHeaders(super.getHeaders());
            // Added last, so a header set here overrides a standard one; for example,
            // addHeader("Accept", "text/plain") wins over application/json.
            result.putAll(headers);
            return result;
        }
    }

    /**
     * A request whose answer keeps its status and headers: the result is the parsed JSON, or the
     * body's text when it is not JSON.
     */
    public static class CallbackRequest extends JsonRequest<CallbackResponse> {

        /**
         * The body is a string, sent as Volley's JsonRequest sends it.
         */
        public CallbackRequest(int method, String url, String body,
                               Response.Listener<CallbackResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Only the standard headers; this class has no per-request headers.
            return insertStandardHeaders(super.getHeaders());
        }

        @Override
        protected Response<CallbackResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, with Volley's default when it
                // names none.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // An empty body gives a null result; otherwise the text is parsed as one JSON
                // value.
                Object result = text.isEmpty() ? null : new JSONTokener(text).nextValue();
                // One BasicHeader for each response header, in the map's order; Volley keeps one
                // value per name.
                Header[] headers = new Header[response.headers.size()];
                int i = 0;
                for (Map.Entry<String, String> header : response.headers.entrySet()) {
                    headers[i++] = new BasicHeader(header.getKey(), header.getValue());
                }
                // The cache entry comes from the response's cache headers, so Volley may serve it
                // again from its cache.
                return Response.success(new CallbackResponse(response.statusCode, headers, result),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
