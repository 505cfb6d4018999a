/*
 * Joins key=value pairs with ampersands into a query string, UTF-8 encoding values but not keys.
 */
package com.lormeren.currency.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParams {

    private StringBuilder builder = null;

    public void addParam(String key, String value) {
        // The first pair gets no leading ampersand. If encoding fails here, the builder stays
        // null, so the next pair is treated as the first. For example, a/"x y" then b/"1" gives
        // a=x+y&b=1.
        if (builder == null) {
            try {
                String param = key + "=" + URLEncoder.encode(value, "UTF-8");
                builder = new StringBuilder();
                builder.append(param);
            } catch (UnsupportedEncodingException ignored) {}
        } else {
            try {
                builder.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return builder != null ? builder.toString() : "";
    }
}
