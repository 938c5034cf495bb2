package com.lorriro.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Keeps BasicResponseHandler behaviour: a non-2xx status throws instead of returning a body.
 */
public class HttpResponseHandler extends BasicResponseHandler {
    /**
     * Returns the response body as a String if the response was successful (a
     * 2xx status code). If no response body exists, this returns null. If the
     * response was unsuccessful (>= 300 status code), throws an
     * HttpResponseException.
     */
    public String handleResponse(
            final HttpResponse response) throws ClientProtocolException, IOException {
        return super.handleResponse(response);
    }
}
