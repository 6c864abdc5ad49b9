/*
 * Builds a Volley request whose success and error listeners both report back through one
 * HttpClientResultCallback. A successful CallbackResponse is forwarded as status, headers and
 * result, while a VolleyError is turned into a HubError whose code depends on the HTTP status. The
 * JSON body, when given, is sent as its string form; otherwise the body is null.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.service.HubError;

import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.json.JSONObject;

public class CallbackRequestFactory {

    public static NetworkQueue.CallbackRequest createRequest(int method,
                                                                   String url,
                                                                   final HttpClientResultCallback delegate,
                                                                   JSONObject jsonObject) {
        Response.Listener<CallbackResponse> listener = new Response.Listener<CallbackResponse>() {
            @Override
            public void onResponse(CallbackResponse response) {
                // With no delegate, or a null response, the result is dropped without any
                // callback.
                if (delegate != null && response != null) {
                    delegate.didFinishRequest(response.statusCode, response.headers, response.result);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null delegate means the error is not reported anywhere.
                if (delegate != null) {
                    HubError hError = new HubError();

                    // errors without a network response (e.g. timeouts) carry no status or headers
                    if (error == null || error.networkResponse == null) {
                        hError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                        hError.setHubErrorMessage("Unknown error");
                        delegate.didFinishWithError(hError);
                    } else {
                        final Map<String, String> responseHeaders = error.networkResponse.headers;
                        // Response headers are rebuilt as Apache Header objects so HubError
                        // receives the same header type as successful responses; count indexes the
                        // array in map iteration order.
                        Header[] headerArray = new Header[responseHeaders.size()];
                        int count = 0;

                        for (final String key : responseHeaders.keySet()) {
                            // Each anonymous Header captures its own final key; getValue reads the
                            // map at call time, and getElements returns an empty array, so no
                            // header is split into elements.
                            headerArray[count] = new Header() {
                                @Override
                                public String getName() {
                                    return key;
                                }

                                @Override
                                public String getValue() {
                                    return responseHeaders.get(key);
                                }

                                @Override
                                public HeaderElement[] getElements() throws ParseException {
                                    return new HeaderElement[0];
                                }
                            };

                            count++;
                        }

                        hError.setHeaders(headerArray);
                        hError.setHubErrorMessage(error.getMessage());
                        // A 403 maps to ERROR_PROCESSING_ITEM and a 401 to UNAUTHORIZED_REQUEST;
                        // any other status, such as 500, becomes GENERIC_EXCEPTION.
                        if (HttpURLConnection.HTTP_FORBIDDEN == error.networkResponse.statusCode) {
                            hError.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == error.networkResponse.statusCode) {
                            hError.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);
                        } else {
                            hError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                        }
                        delegate.didFinishWithError(hError);
                    }
                }
            }
        };
        return new NetworkQueue.CallbackRequest(method, url, jsonObject != null ? jsonObject.toString() : null, listener, errorListener);
    }
}
