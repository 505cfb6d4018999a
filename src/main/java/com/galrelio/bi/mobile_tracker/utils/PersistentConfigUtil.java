/*
 * Wraps SharedPreferencesUtil with fixed keys for a counter, the first-open time and timestamp, a
 * stored remote configuration string and an advertising id. Getters return 0 or an empty string
 * when nothing is stored, and setters write only once SharedPreferencesUtil has an application
 * context; otherwise the write is logged and dropped.
 */
package com.galrelio.bi.mobile_tracker.utils;

public class PersistentConfigUtil {
    /**
     * Key names; renaming one hides previously saved values.
     */
    private static String PACKAGE_FILE_COUNT = "package_file_count";
    private static String FIRST_APP_OPEN_TIME = "first_app_open_time";
    private static String FIRST_APP_OPEN_TIMESTAMP = "first_app_open_timestamp";
    private static String REMOTE_CONFIGURATION = "remote_configuration";
    private static String ADVERTISING_ID = "advertising_id";

    /**
     * Read with getInt, which throws ClassCastException if the key holds another type, so
     * updateCount must keep passing an int.
     */
    public static int getCount(){
        return SharedPreferencesUtil.getInstance().getSavedIntegerValue(PACKAGE_FILE_COUNT, 0);
    }

    /**
     * InstallInfoUtil copies this value as the install time and uses it as that field's fallback,
     * so it needs to be set before install data is saved.
     */
    public static String getFirstOpenTime(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(FIRST_APP_OPEN_TIME, "");
    }

    public static void setFirstOpenTime(String value){
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FIRST_APP_OPEN_TIME, value);
    }

    public static String getFirstOpenTimestamp(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(FIRST_APP_OPEN_TIMESTAMP, "");
    }

    public static void setFirstOpenTimestamp(String value){
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FIRST_APP_OPEN_TIMESTAMP, value);
    }

    public static String getRemoteConfiguration(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(REMOTE_CONFIGURATION, "");
    }

    public static String getAdvertisingID(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(ADVERTISING_ID, "");
    }

    public static void updateCount(int value) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(PACKAGE_FILE_COUNT, value);
    }

    public static void saveRemoteConfiguration(String value) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(REMOTE_CONFIGURATION, value);
    }

    public static void saveAdvertisingID(String value) {
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(ADVERTISING_ID, value);
    }

}
