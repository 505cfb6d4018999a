package com.lormeren.appengine.log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The main class to implement a Logger.
 * You can log with 5 levels: VERBOSE, DEBUG, INFO, ERROR, WARN.
 * You can group your Loggers by tag. Ex, you can create a Logger for all managers.
 */
public class Logger {

    private static final String DEFAULT_TAG = "AELogger";

    /**
     * Cache keyed by logger name then logging class; not synchronized, so concurrent first lookups
     * can create duplicates.
     */
    private static Map<String, Map<String, Logger>> loggers = new HashMap<>();

    private final String loggingClass;
    /**
     * Verbose and debug messages longer than 3900 characters are split; e.g. 8000 characters print
     * as 3900, 3900 and 200.
     */
    private final int chunkSize = 3900; // Msgs with length bigger than this are printed in parts
    private static boolean sendLogsToCrashlytics = true;
    private String loggerName;

    private static final String NOT_SENT_TO_CRASHLYTICS_MSG = " // [NOT sent to Crashlytics!]";

    private Logger(String loggerName, String loggingClass) {
        this.loggerName = loggerName;
        this.loggingClass = loggingClass;
    }

    /**
     * Forces local logging even when the intranet is not reachable.
     */
    public void forceLog(boolean value){
        CustomLogger.forceLog(value);
    }

    /**
     * Sets if we should log at Crashlytics, and on a background thread sets whether local logging is enabled.
     */
    public static void init(final boolean sendLogsToCrashlytics) {
        Logger.sendLogsToCrashlytics = sendLogsToCrashlytics;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local logging follows the same flag as Crashlytics sending.
                CustomLogger.setIntranetReachable(sendLogsToCrashlytics);
            }
        }).start();
    }

    /**
     * Sets if we should log at Crashlytics or not.
     * @param sendLogsToCrashlytics Whether to log at Crashlytics
     */
    public static void setSendLogsToCrashlyticsMode(boolean sendLogsToCrashlytics) {
        Logger.sendLogsToCrashlytics = sendLogsToCrashlytics;
    }

    /**
     * Gets if we can send logs to Crashlytics
     * @return Sent logs to Crashlytics mode
     */
    public static boolean getSendLogsToCrashlytics() {
        return sendLogsToCrashlytics;
    }

    /**
     * Get a default Logger instance of a loggingClass (for verbose, debug, info, warn e error)
     */
    public static Logger getLogger(String loggingClass) {
        return getLogger(DEFAULT_TAG, loggingClass);
    }

    /**
     * Get a Logger instance of a logger tag and a loggingClass (for verbose, debug, info, warn e error)
     */
    public static Logger getLogger(String loggerName, String loggingClass) {
        Map<String, Logger> tagLoggers;
        if(loggers.containsKey(loggerName)) {
            tagLoggers = loggers.get(loggerName);
        } else {
            tagLoggers = new HashMap<>();
            loggers.put(loggerName, tagLoggers);
        }
        if(tagLoggers.containsKey(loggingClass)) {
            return tagLoggers.get(loggingClass);
        } else {
            Logger l = new Logger(loggerName, loggingClass);
            tagLoggers.put(loggingClass, l);
            return l;
        }
    }


    /**
     * Debug log through the default logger of the loggingClass.
     */
    public static void log(String loggingClass, String message, Object... args) {
        getLogger(loggingClass).debug(message, args);
    }

    /**
     * Formats a message with the logger class
     */
    private String formatMessage(String message) {
        // Uses the default locale, so numbers in the class tag follow device formatting.
        return String.format(Locale.getDefault(), "(%s) %s", loggingClass, message);
    }

    /**
     * Send log to Crashlytics in the format
     * [Level] [TAG NAME] (Logging Class) Actual message..
     */
    private void sendToCrashlytics(String level, String message){
        // Crashlytics keeps these as breadcrumbs attached to the next crash report.
        FirebaseCrashlytics.getInstance().log(String.format("%s [%s] (%s) %s",
                level, loggerName, loggingClass, message));
    }

    // region Logging public methods

    /**
     * Verbose log with no parameters in message.
     */
    public void verbose(String message) {
        // Passing two nulls makes args a two-element array, so "%s" in the message prints "null"
        // instead of failing.
        verbose(message, null, null);
    }

    /**
     * Verbose log with parameters
     * @param message The message with "%s" for the parameters
     * @param args The parameters
     */
    public void verbose(String message, Object... args) {
        String fullMessage = null;

        try {
            // A malformed format or too few args throws, which is caught and logged as an error
            // instead.
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("verbose", fullMessage)) {
                // The marker is added after sending, so only the local log shows it.
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            // An empty message has length 0, so nothing is printed locally.
            for (int i = 0; i < fullMessage.length(); i += chunkSize) {
                CustomLogger.v(loggerName, formatMessage(fullMessage.substring(i, Math.min(fullMessage.length(), i + chunkSize))));
            }
        } catch (Exception e) {
            // fullMessage is still null here if formatting failed.
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }

    /**
     * Debug log with no parameters in message.
     */
    public void debug(String message) {
        debug(message, null, null);
    }

    /**
     * Debug log with parameters
     * @param message The message with "%s" for the parameters
     * @param args The parameters
     */
    public void debug(String message, Object... args) {
        String fullMessage = null;

        try {
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("debug", fullMessage)) {
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            for (int i = 0; i < fullMessage.length(); i += chunkSize) {
                CustomLogger.d(loggerName, formatMessage(fullMessage.substring(i, Math.min(fullMessage.length(), i + chunkSize))));
            }
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }

    /**
     * Info log with no parameters in message.
     */
    public void info(String message) {
        // Passes one empty argument, so a message with a single "%s" prints empty text; a literal
        // "%" still makes formatting fail.
        info(message, "");
    }

    /**
     * Info log with parameters
     * @param message The message with "%s" for the parameters
     * @param args The parameters
     */
    public void info(String message, Object... args) {
        String fullMessage = null;

        try {
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("info", fullMessage)) {
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            // Unlike verbose and debug, not split into chunks, so long messages may be truncated
            // by the Android log.
            CustomLogger.i(loggerName, formatMessage(fullMessage));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }

    /**
     * Warn log with no parameters in message.
     */
    public void warn(String message) {
        warn(message, "");
    }

    /**
     * Warn log with parameters
     * @param message The message with "%s" for the parameters
     * @param args The parameters
     */
    public void warn(String message, Object... args) {
        String fullMessage = null;

        try {
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("warn", fullMessage)) {
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            CustomLogger.w(loggerName, formatMessage(fullMessage));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }

    /**
     * Error log with no parameters in message.
     */
    public void error(String message) {
        error(message, "");
    }

    /**
     * Error log with parameters
     * @param message The message with "%s" for the parameters
     * @param args The parameters
     */
    public void error(String message, Object... args) {
        String fullMessage = null;

        try {
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("error", fullMessage)) {
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            CustomLogger.e(loggerName, formatMessage(fullMessage));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }

    /**
     * Error log with parameters in message and with a Throwable error.
     */
    public void error(Throwable throwable, String message, Object... args) {
        String fullMessage = null;

        try {
            fullMessage = String.format(Locale.getDefault(), message, args);

            if (!tryToSendToCrashlytics("error", fullMessage)) {
                fullMessage += NOT_SENT_TO_CRASHLYTICS_MSG;
            }

            // The throwable is logged locally only; Crashlytics gets just the text.
            CustomLogger.e(loggerName, formatMessage(fullMessage), throwable);
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: " + fullMessage);
        }
    }
    // endregion

    /**
     * Sends the message to Crashlytics if sending is enabled.
     * @param levelType Level of the log
     * @param string Full formatted message in the type of String
     * @return Whether it was sent to Crashlytics
     */
    private boolean tryToSendToCrashlytics(String levelType, String string) {
        // Reads the static flag on each call, so changing the mode affects existing loggers at
        // once.
        if (sendLogsToCrashlytics) {
            sendToCrashlytics(levelType, string);
            return true;
        }

        return false;
    }

}
