package com.lormeren.appengine.utils;

/**
 * Time helpers for the application state trackers.
 */
public class DateUtils {

    /**
     * Seconds since the epoch.
     */
    public static long getTimeInSeconds() {
        // Integer division drops the milliseconds: 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }
}
