/*
 * Parses a query string into a map, decoding keys and values as UTF-8. For example,
 * "a=1&b=x%20y&c" gives a=1, b="x y" and c="".
 */
package com.lormeren.smartads.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLHelper {

    public static Map<String, String> decodeQueryString(String url)
            throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new HashMap<>();
        String[] pairs = url.split("&");
        for (String pair : pairs) {
            String key = URLDecoder.decode(pair.split("=")[0], "UTF-8");
            // Only the text between the first and second '=' is kept, so "k=a=b" maps k to "a";
            // for a repeated key the last pair wins.
            String value = pair.split("=").length > 1 ?
                    URLDecoder.decode(pair.split("=")[1], "UTF-8") : "";
            query_pairs.put(key, value);
        }
        return query_pairs;
    }
}
