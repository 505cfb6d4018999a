/*
 * Persists one session's id, start date, start day, start timestamp and four time counters under
 * fixed shared-preference keys, reads each back with a zero or empty default, and removes them all
 * together. Saving and clearing go through the SharedPreferencesUtil singleton, so they only take
 * effect once it has an application context.
 */
package com.galrelio.bi.mobile_tracker.utils;

/**
 * Provides utilities to save session data to the shared preferences.
 */
public class SessionStorage {
    /**
     * Key names shared by save, get and clear; renaming one leaves old data stranded under the
     * previous name.
     */
    private static String SESSION_ID = "session_id";
    private static String SESSION_START_DAY = "session_start_day";
    private static String SESSION_START_DATE = "session_start_date";
    private static String SESSION_START_TIMESTAMP = "session_start_timestamp";
    private static String FOREGROUND_TIME = "foreground_time";
    private static String BACKGROUND_TIME = "background_time";
    private static String SAMPLE_UPDATE_TIME = "sample_update_time";
    private static String LAST_UPDATE_TIME = "last_update_time";

    /**
     * Writes the eight values one call at a time, each applied separately through
     * SharedPreferencesUtil's queue rather than as one combined edit.
     */
    public static void saveSession(String id, String startDate, int startDay, long startTimestamp, long foregroundT, long backgroundT, long sampleUT, long lastUT){
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_ID, id);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_DATE, startDate);
        // startDay is stored as an int and the timestamp and times as longs; the getters read with
        // the matching type, and getInt or getLong throws ClassCastException if a key holds
        // another type.
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_DAY, startDay);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SESSION_START_TIMESTAMP, startTimestamp);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(FOREGROUND_TIME, foregroundT);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(BACKGROUND_TIME, backgroundT);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(SAMPLE_UPDATE_TIME, sampleUT);
        SharedPreferencesUtil.getInstance().saveToSharedPreferences(LAST_UPDATE_TIME, lastUT);
    }

    public static String getSessionId(){
        // Returns an empty string when no id is stored, for example after clearSession.
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SESSION_ID, "");
    }

    public static String getStartDate(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SESSION_START_DATE, "");
    }

    public static int getStartDay(){
        return SharedPreferencesUtil.getInstance().getSavedIntegerValue(SESSION_START_DAY, 0);
    }

    public static long getStartTimestamp(){
        // Zero is returned when nothing is stored, so a stored zero cannot be told apart from a
        // missing value.
        return SharedPreferencesUtil.getInstance().getSavedLongValue(SESSION_START_TIMESTAMP, 0);
    }

    public static long getForegroundTime(){
        return SharedPreferencesUtil.getInstance().getSavedLongValue(FOREGROUND_TIME, 0);
    }

    public static long getBackgroudTime(){
        return SharedPreferencesUtil.getInstance().getSavedLongValue(BACKGROUND_TIME, 0);
    }

    public static long getSampleUpdateTime(){
        return SharedPreferencesUtil.getInstance().getSavedLongValue(SAMPLE_UPDATE_TIME, 0);
    }

    public static long getLastUpdateTime(){
        return SharedPreferencesUtil.getInstance().getSavedLongValue(LAST_UPDATE_TIME, 0);
    }

    /**
     * Removes all eight keys so every getter returns its default afterwards; each removal passes
     * through the same queue as saving.
     */
    public static void clearSession(){
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_ID);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_DATE);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_DAY);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SESSION_START_TIMESTAMP);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(FOREGROUND_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(BACKGROUND_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(SAMPLE_UPDATE_TIME);
        SharedPreferencesUtil.getInstance().removeFromSharedPreferences(LAST_UPDATE_TIME);
    }
}
