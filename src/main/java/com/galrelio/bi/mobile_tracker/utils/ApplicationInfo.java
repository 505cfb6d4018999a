/*
 * Holds three process-wide strings (name, game and version) in static fields with plain setters
 * and getters, and renders them as one text line for logs. All three start as empty strings until
 * a setter replaces them.
 */
package com.galrelio.bi.mobile_tracker.utils;

@SuppressWarnings("WeakerAccess")
public final class ApplicationInfo {
    private static String name = "";
    private static String game = "";
    private static String version = "";

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        ApplicationInfo.name = name;
    }

    public static String getGame() {
        return game;
    }

    public static void setGame(String game) {
        ApplicationInfo.game = game;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        ApplicationInfo.version = version;
    }

    /**
     * String concatenation prints a null field as the text null, so after setName(null) the result
     * reads name=null, game=, version= with the other fields still empty.
     */
    public static String printApplicationInfo() {
        return "ApplicationInfo{" +
                "name=" + name +
                ", game=" + game +
                ", version=" + version +
                '}';
    }
}
