/*
 * Keeps one shared helper for the currency library that passes debug messages to a logger named
 * after the library, but only once logging is switched on.
 */
package com.lormeren.currency.helper;

import android.content.Context;

import com.lormeren.logger.Logger;

public class CurrencyInformationHelper {

    private static CurrencyInformationHelper instance;

    /**
     * Only the first call builds the helper, and Logger.create runs before the constructor, which
     * then looks up the logger by that same library name.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            Logger.create(ctx, getLibName());
            instance = new CurrencyInformationHelper();
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    public static CurrencyInformationHelper instance() {
        return instance;
    }

    private Logger logger;
    private boolean logEnabled;

    public CurrencyInformationHelper() {
        logEnabled = false;
        logger = Logger.getLogger(getLibName());
    }

    public void log(String msg) {
        if (logEnabled) {
            logger.debugForced(msg);
        }
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public static String getLibName() {
        return "com.lormeren.currency";
    }

    public static String getLibVersion() {
        return "1.1.6";
    }

}
