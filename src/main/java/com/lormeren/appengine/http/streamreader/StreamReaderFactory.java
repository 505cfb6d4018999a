/*
 * Picks the stream reader that fits an HTTP response, judged by its status code.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StreamReaderFactory {

    public static IStreamReader create (HttpURLConnection httpURLConnection) throws IOException{
        // getResponseCode connects if needed and can throw; 200 or 302 goes to the input reader,
        // 404 or 500 to the error reader, and -1 (unparseable response) counts as below 400.
        if(httpURLConnection.getResponseCode() < 400){
            return new InputAbstractStreamReader(httpURLConnection);
        }else{
            return new ErrorAbstractStreamReader(httpURLConnection);
        }
    }
}
