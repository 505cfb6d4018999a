/*
 * Writes tagged debug-level messages to Android's Log under the tag "MobileTracker", with separate
 * static switches for general and debug messages. Both switches start false, so nothing is logged
 * until a caller enables them.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.util.Log;

public final class TrackerLogs {

    public static boolean showLog = false;
    public static boolean showDebugLog = false;
    private static String MOBILE_TRACKER = "MobileTracker";

    public enum ActionTag {
        EVENTS_TAG("[LOG_EVENT]: "),
        WORKFLOW_TAG("[WORKFLOW]: "),
        ERROR_TAG("[ERROR]: "),
        WARNING_TAG("[WARNING]: "),
        REFERRER_TAG("[REFERRER]: "),
        DEBUG_TAG("[DEBUG]: ");

        /**
         * Bracketed prefix placed directly before each message text.
         */
        private String value;

        ActionTag(String value){
            this.value = value;
        }
    }

    public static void logMessage(ActionTag actionTag, String msg){
        if(showLog)
            Log.d(MOBILE_TRACKER, actionTag.value+msg);
    }

    public static void debugLog(String msg){
        if(showDebugLog)
            Log.d(MOBILE_TRACKER, ActionTag.DEBUG_TAG.value + msg);
    }
}
