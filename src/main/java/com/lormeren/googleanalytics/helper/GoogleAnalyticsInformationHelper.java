/*
 * Holds the fixed name and version strings that GoogleAnalytics uses to register and later look up
 * its Logger, so both lookups share one key.
 */
package com.lormeren.googleanalytics.helper;

public class GoogleAnalyticsInformationHelper {

    private static GoogleAnalyticsInformationHelper instance = null;
    public static GoogleAnalyticsInformationHelper instance() {
        if (instance == null) instance = new GoogleAnalyticsInformationHelper();
        return instance;
    }

    public static String getLibName() {
        // Used as the Logger pool key both at registration and at lookup.
        return "com.lormeren.googleanalytics";
    }

    public static String getLibVersion() {
        return "1.1.1";
    }
}
