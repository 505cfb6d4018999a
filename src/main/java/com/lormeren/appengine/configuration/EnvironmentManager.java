package com.lormeren.appengine.configuration;

/**
 * Where the AppEngine services live. Every host comes from one setting, the system property
 * "appengine.server.host" (scheme, host and port, no trailing slash), which defaults to this machine.
 */
public class EnvironmentManager {

    public enum Environment { EnvironmentDevelopment, EnvironmentProduction }

    private static final String HOST_PROPERTY = "appengine.server.host";
    private static final String DEFAULT_HOST = "http://127.0.0.1:8089";

    private static String host() {
        // The property is read on every call, so a change applies to later calls.
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    public static String remoteAttributesHost() {
        return host();
    }

    public static String remotePrivacyConfigHost() {
        return host();
    }

    public static String intranetHost() {
        return host();
    }

    public static Environment currentEnvironment() {
        // The result is always production, whatever host the property names.
        return Environment.EnvironmentProduction;
    }
}
