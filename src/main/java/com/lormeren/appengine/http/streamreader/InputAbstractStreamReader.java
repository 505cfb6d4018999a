/*
 * Reader that returns the connection's normal response body, used when the status code signals no
 * error.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class InputAbstractStreamReader extends AbstractStreamReader {

    public InputAbstractStreamReader(HttpURLConnection httpURLConnection){
        super(httpURLConnection);
    }

    @Override
    public InputStream read() throws IOException{
        // For a status of 400 or above, getInputStream throws IOException, so this reader should
        // only serve successful responses.
        return httpURLConnection.getInputStream();
    }

}
