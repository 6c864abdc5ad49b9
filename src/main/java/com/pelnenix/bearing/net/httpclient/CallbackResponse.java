/*
 * Carries a request's status code, headers and result to the success listener, substituting an
 * empty array for null headers so readers never receive null.
 */
package com.pelnenix.bearing.net.httpclient;

import org.apache.http.Header;

public class CallbackResponse {
    int statusCode;
    Header[] headers;
    Object result;

    public CallbackResponse(int statusCode, Header[] headers, Object result) {
        this.statusCode = statusCode;
        this.headers = headers == null ? new Header[0] : headers;
        this.result = result;
    }
}
