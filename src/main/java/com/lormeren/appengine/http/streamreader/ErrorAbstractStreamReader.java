/*
 * Reader that returns the connection's error body, which the JDK may give as null when the server
 * sent none.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ErrorAbstractStreamReader extends AbstractStreamReader {

    public ErrorAbstractStreamReader(HttpURLConnection httpURLConnection){
        super(httpURLConnection);
    }

    @Override
    public InputStream read(){return httpURLConnection.getErrorStream();}

}
