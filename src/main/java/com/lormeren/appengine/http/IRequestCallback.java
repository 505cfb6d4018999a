/*
 * Receives the Response once an asynchronous UrlLoader request has finished.
 */
package com.lormeren.appengine.http;

public interface IRequestCallback {
    public void onResponse(Response response);
}
