package com.lormeren.connectreachability.helper;

/**
 * Helper class responsible to provide some information about the library to be able to
 * integrate with the lormeren-logger library.
 */
public class ConnectReachabilityInformationHelper {

    private static ConnectReachabilityInformationHelper instance = null;

    public static ConnectReachabilityInformationHelper instance() {
        // Not synchronized. The helper holds no state, so it makes no difference which instance a
        // caller gets.
        if (instance == null) instance = new ConnectReachabilityInformationHelper();
        return instance;
    }

    public String getLibName() {
        return "com.lormeren.connectreachability";
    }

    public String getLibVersion() {
        return "1.0.0";
    }
}
