package com.lormeren.appengine.http;

/**
 *
 * Enum containing HTTP request methods.
 * @see Request
 */
public enum HttpMethod {
    /**
     * HTTP GET request.
     */
    GET,

    /**
     * HTTP POST request.
     */
    POST
}
