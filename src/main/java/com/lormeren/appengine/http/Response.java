package com.lormeren.appengine.http;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores information of the HTTP request response content.
 * A response contains the body of a HTTP response and the status code
 * of the execution of the request in the API that processed it.
 */
public class Response {
    private String body;
    /**
     * Stays -1 when the request failed before a status code was read.
     */
    private int httpStatus = -1;
    private Map<String, String> headers;

    public static class ResponseError {

        public ResponseError(ResponseErrorStatus status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public ResponseErrorStatus status;
        public String msg;
    }

    public enum ResponseErrorStatus {
        TIMEOUT, GENERIC_ERROR
    }

    private ResponseError error;

    /**
     * Returns the body of a HTTP response.
     *
     * @return The body of a HTTP response.
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the body of a HTTP response.
     *
     * @param body The body of a HTTP response.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the HTTP status code of the execution of the request in the API that processed it.
     *
     * @return The HTTP status code of the execution of the request in the API that processed it.
     */
    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * Sets the HTTP status code of the execution of the request in the API that processed it.
     *
     * @param httpStatus The HTTP status code of the execution of the request
     *                   in the API that processed it.
     */
    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * Returns a {@link Map<String, String>} of HTTP headers of a HTTP response.
     *
     * @return A {@link Map<String, String>} of HTTP headers of a HTTP response.
     */
    public Map<String, String> getHeaders() {
        // Created lazily so callers never get null, even after setHeaders(null).
        if (headers == null){
            headers = new HashMap<>();
        }
        return headers;
    }

    /**
     * Sets A {@link Map<String, String>} of HTTP headers of a HTTP response.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Only the error status is printed, not its message.
        return "     Response {" +
                "         body:'" + ((this.body != null) ? this.body : "") + '\'' +
                "\n         , httpStatus:" + this.httpStatus +
                "\n         , headers:" + ((this.headers != null) ? this.convertHeaders(this.headers) : "") +
                "         , error:'" + ((this.error != null) ? this.error.status : "") + '\'' +
                "\n     }";
    }

    private String convertHeaders(Map<String, String> headersMap){
        String headers = "";
        for (String key: headersMap.keySet()) {
            // Each entry ends in a newline, so entries print one per line.
            headers += String.format("         [key: %s], [value: %s]\n", key, headersMap.get(key));
        }
        return headers ;
    }

}
