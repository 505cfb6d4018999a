/*
 * Lazily created singleton that supplies the library name and a debug log switch. log forwards
 * messages to a logger named after the library only after setLogEnabled(true), so by default every
 * log call is dropped.
 */
package com.lormeren.gamesapplication.helper;

import com.lormeren.logger.Logger;

/**
 * Helper class responsible to provide some information about the library to be able to
 * integrate with the lormeren-logger library.
 */
public class GamesApplicationInformationHelper
{
    private static GamesApplicationInformationHelper instance;

    private Logger logger;
    private boolean logEnabled = false;

    public static GamesApplicationInformationHelper instance()
    {
        if (instance == null) {
            instance = new GamesApplicationInformationHelper();
        }

        return instance;
    }

    GamesApplicationInformationHelper()
    {
        // The logger is looked up by the same name that getLibName returns, which the application
        // also passes to Logger.create.
        logger = Logger.getLogger(getLibName());
    }

    public static String getLibName() {
        return "com.lormeren.gamesapplication";
    }

    public static String getLibVersion() {
        return "1.1.2";
    }

    public void log(String message)
    {
        if (logEnabled)
            logger.debugForced(message);
    }

    public void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }
}
