/*
 * Builds a query string one parameter at a time, URL-encoding values as UTF-8 but leaving names as
 * given. For example, adding ("q", "a b") then ("n", "1") yields "q=a+b&n=1"; with no parameters
 * toString returns "".
 */
package com.galrelio.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParams {
    private StringBuilder builder = null;

    public UrlParams() {}

    public void addParam(String name, String value) {
        if (builder == null) {
            try {
                builder = new StringBuilder(name + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        } else {
            try {
                builder.append("&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public String toString() {
        return builder != null ? builder.toString() : "";
    }
}
