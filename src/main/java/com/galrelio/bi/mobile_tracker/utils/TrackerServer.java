package com.galrelio.bi.mobile_tracker.utils;

/**
 * Where the tracker's servers (remote configuration, data broker) are reached: the system property
 * "mobile_tracker.server" (scheme, host and port), this machine by default.
 */
public final class TrackerServer {

    public static String url(String path) {
        // The path is appended unchanged, so it must start with a slash.
        return System.getProperty("mobile_tracker.server", "http://127.0.0.1:8080") + path;
    }
}
