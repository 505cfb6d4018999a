/*
 * Wraps android.util.Log so output is written only when the intranet flag or the force flag is
 * set. Both flags are static and shared by all callers.
 */
package com.lormeren.appengine.log;

import android.util.Log;

/**
 * An internal util that only writes to the Android log when the intranet is reachable or logging is forced.
 */
public final class CustomLogger {

    /**
     * Starts true, so logging is on until a caller clears it.
     */
    private static boolean INTRANET_REACHABLE = true;
    private static boolean LOG_FORCED = false;

    static void forceLog(boolean value){
        LOG_FORCED = value;
    }

    public static void setIntranetReachable(boolean value){
        INTRANET_REACHABLE = value;
    }

    private static boolean shouldLog(){
        return INTRANET_REACHABLE || LOG_FORCED;
    }

    public static void i(String tag, String msg) {
        if(shouldLog())
            Log.i(tag, msg);
    }
    
    public static void e(String tag, String msg) {
        if(shouldLog())
            Log.e(tag, msg);
    }

    /**
     * Only the throwable's message is appended, with no stack trace.
     */
    public static void e(String tag, String message, Throwable t) {
        if(shouldLog())
            Log.e(tag, message + " - Throwable = " + t.getMessage());
    }
    
    public static void d(String tag, String msg) {
        if(shouldLog())
            Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if(shouldLog())
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if(shouldLog())
            Log.w(tag, msg);
    }
}
