/*
 * Holds one request's settings: the method and url fixed by the constructor, plus changeable
 * timeouts, headers, form fields and body text. Form fields have no setter, so callers fill the
 * map that getFormData returns. The header map can be replaced as a whole.
 */
package com.lormeren.appengine.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for {@link UrlLoader}: method, url, timeouts (ms), headers and a form or a JSON body.
 */
public class Request {
    /**
     * 10 * 1000 ms is 10 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final HttpMethod httpMethod;
    private final String url;
    /**
     * Boxed, so setConnectTimeout(null) stores null; readers must allow for that.
     */
    private Integer connectTimeout = DEFAULT_TIMEOUT;
    private Integer readTimeout = DEFAULT_TIMEOUT;
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> formData = new HashMap<>();
    private String bodyData;

    public Request(HttpMethod httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Stores the given map itself, without copying, so later changes by the caller show through.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Returns the live map; entries put into it become the request's form fields.
     */
    public Map<String, String> getFormData() {
        return formData;
    }

    public String getBodyData() {
        return bodyData;
    }

    public void setBodyData(String bodyData) {
        this.bodyData = bodyData;
    }
}
