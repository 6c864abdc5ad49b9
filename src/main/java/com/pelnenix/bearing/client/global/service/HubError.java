/*
 * Holds what is known about a failed hub request: an error code, a message and the response
 * headers. Each field stays null until its setter runs.
 */
package com.pelnenix.bearing.client.global.service;

import org.apache.http.Header;

/**
 * A failed hub request: its error code, message and the response's headers.
 */
public class HubError {

    public enum HubErrorCode {
        GENERIC_EXCEPTION,
        ERROR_PROCESSING_ITEM,
        UNAUTHORIZED_REQUEST
    }

    private HubErrorCode statusCode;
    private String hubErrorMessage;
    private Header[] headers;

    public HubErrorCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(HubErrorCode statusCode) {
        this.statusCode = statusCode;
    }

    public void setHubErrorMessage(String hubErrorMessage) {
        this.hubErrorMessage = hubErrorMessage;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        // Stores the array reference it is given, not a copy.
        this.headers = headers;
    }
}
