/*
 * Base for stream readers that keep the HTTP connection they read from, for subclasses to use.
 */
package com.lormeren.appengine.http.streamreader;

import java.net.HttpURLConnection;

abstract class AbstractStreamReader implements IStreamReader {
    protected HttpURLConnection httpURLConnection;

    public AbstractStreamReader(HttpURLConnection httpURLConnection){
        this.httpURLConnection = httpURLConnection;
    }
}
