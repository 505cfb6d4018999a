/*
 * Gives the body stream of an HTTP response to its caller.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.IOException;
import java.io.InputStream;

public interface IStreamReader {
    public InputStream read() throws IOException;
}
