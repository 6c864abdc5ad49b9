/*
 * Callback for the outcome of one request: a result on completion, or a HubError on failure.
 */
package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

import org.apache.http.Header;

/**
 * Receives the outcome of a request built by CallbackRequestFactory.
 */
public interface HttpClientResultCallback {

    /**
     * Gets the response status, the response headers and the decoded body.
     */
    void didFinishRequest(int status, Header[] headers, Object result);

    /**
     * Called instead of didFinishRequest when the request fails.
     */
    void didFinishWithError(HubError error);
}
