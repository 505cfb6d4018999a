package com.lormeren.customevents.helper;

/**
 * Helper class responsible to provide some information about the library to be able to
 * integrate with the lormeren-logger library.
 */
public class CustomEventsInformationHelper {

    private static CustomEventsInformationHelper instance = null;

    public static CustomEventsInformationHelper instance() {
        if (instance == null) instance = new CustomEventsInformationHelper();
        return instance;
    }

    /**
     * Static, unlike the ConnectReachability helper's methods, so call it on the class rather than
     * on instance().
     */
    public static String getLibName() {
        return "com.lormeren.customevents";
    }

    public static String getLibVersion() {
        return "1.0.0";
    }
}
