package com.lormeren.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lormeren.logger.helper.ApplicationHelper;
import com.lormeren.logger.helper.BuildMode;
import com.lormeren.logger.helper.LoggerInformationHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helper class to send Logger log events to Crashlytics.
 * <p>
 * <pre>
 * {@code
 * // In Application's onCreate() call: Logger.create(this, APP_NAME);
 * //
 * // In Activity's onCreate() call: mLogger = Logger.getLogger(LIB_NAME);
 * //
 * // In Activity's onResume() call: mLogger.debug("message"); or mLogger.errorForced("message");
 * }
 * </pre>
 * <p>
 * Logger's API:
 * static functions:
 * - getLogger(String libraryName): used to retrieve the Logger instance of an instantiated library
 * - create(Context context, String appName): used to create a Logger instance of an instantiated app.
 */
public class Logger {
//    region Fields
    private static HashMap<String, Object> loggerPool;
    private static BuildMode appReleaseMode = BuildMode.BUILD_MODE_UNKOWN;
    private static boolean debugMode;
    private static String logHash;
    private static Context appCtx;
    private static boolean libraryInitialized = false;
    /**
     * Defaults to on; toggleLogs switches it for every Logger at once.
     */
    private static boolean logOnOfState = true;
    private String libName;
    private String appName;
//    endregion

//    region Static Public Methods
    /**
     * Returns a Logger instance of a library that was previously instantiated so make sure
     * you have called create(Context context, String libName, String version, String testCaseId)
     * in the library in order to call this function successfully.
     *
     * @param libName Library name from which the Logger instance wants to be retrieved.
     * @return Logger instance if the log library is instantiated and available at loggerPool
     */
    public static Logger getLogger(String libName) throws RuntimeException {
        // Throws a NullPointerException, not the RuntimeException below, if no create call has run
        // yet, because loggerPool is still null then.
        Logger log = (Logger) Logger.loggerPool.get(libName);
        if (log == null)
            throw new RuntimeException("Logger instance not found", new Throwable(String.format("Could NOT find logger instance for lib %s. Maybe you forgot to init the logger.", libName)));
        return log;
    }

    @Deprecated
    public static void create(Context appContext, String libName, String version) {
        create(appContext, libName, version, null);
    }

    /**
     * Should be called once in application in order to init a Logger for the libName
     * origin library.
     *
     * @param appContext
     * @param libName
     * @param version
     * @param testCaseId
     */
    public static void create(Context appContext, String libName, String version, String testCaseId) {
        Logger log = new Logger();
        // One hash per process, shared by every Logger, so all log lines of a run can be grouped.
        if (logHash == null) {
            Date date = new Date(System.currentTimeMillis());
            logHash = Logger.sha1(date.hashCode());
        }
        // The first setupLog call replaces loggerPool with a map holding only "version", so it
        // must run before this logger is put into the pool.
        log.setupLog(appContext, libName);

        HashMap<String, Object> libVersionData = new HashMap<String, Object>();
        libVersionData.put("libVersion", version);
        // An id that is null or badly formed falls back to the untagged test log.
        if (testCaseId != null && checkTestCaseIdFormat(testCaseId)) {
            log.test(libVersionData, testCaseId, true);
        } else {
            log.test(libVersionData);
        }

        if (loggerPool == null) loggerPool = new HashMap<String, Object>();
        loggerPool.put(libName, log);
    }

    /**
     * Should be called at application in order to init a Logger for the appName origin application.
     *
     * @param appContext
     * @param appName
     */
    public static void create(Context appContext, String appName) {
        Logger log = new Logger();
        if (logHash == null) {
            Date date = new Date(System.currentTimeMillis());
            logHash = Logger.sha1(date.hashCode());
        }
        log.setupLog(appContext, appName);

        try {
            // If the package cannot be found the logger is never put into the pool, so a later
            // getLogger(appName) fails.
            PackageInfo pInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            HashMap<String, Object> appInfoData = new HashMap<String, Object>();
            appInfoData.put("applicationName", appName.toUpperCase(Locale.getDefault()));
            appInfoData.put("applicationVersion", version);
            log.test(appInfoData, "TC_LOG_001", true);

            if (loggerPool == null) loggerPool = new HashMap<String, Object>();
            loggerPool.put(appName, log);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isApplicationInDebugMode(Context appContext) {

        // Only performs if it is not yet set
        if (appReleaseMode == BuildMode.BUILD_MODE_UNKOWN) {
            appReleaseMode = ApplicationHelper.releaseMode(appContext);
            // Application is in debug mode unless built in release mode
            if (appReleaseMode == BuildMode.BUILD_MODE_RELEASE) debugMode = false;
            else debugMode = true;
        }

        return debugMode;
    }
//    endregion

//    region Utilities
    private static String sha1(final int input) {
        String sha1 = "";
        try {
            MessageDigest sha1Instance = MessageDigest.getInstance("SHA-1");


            // Hashes the decimal text of the int, e.g. 42 is digested as the two bytes "42".
            byte[] sha1Bytes = sha1Instance.digest(String.format("%d", input).getBytes(Charset.forName("UTF-8")));

            final StringBuilder sha1Builder = new StringBuilder();
            for (byte character : sha1Bytes) {
                // Two uppercase hex digits per byte, so a SHA-1 digest gives 40 characters.
                sha1Builder.append(String.format("%02X", character));
            }

            sha1 = sha1Builder.toString();

        } catch (NoSuchAlgorithmException e) {
            // On failure the empty string is returned and becomes the shared log hash.
            e.printStackTrace();
        }
        return sha1;
    }

    public static void toggleLogs(boolean state) {
        logOnOfState = state;
    }

    public static boolean isLogOn() {
        return logOnOfState;
    }

    public static boolean checkTestCaseIdFormat(String testCaseId) {
        boolean isTestCaseValued = true;
        // Accepts "TC_xxx_yyy" with two 3-character parts, e.g. "TC_GAN_002"; the parts may be any
        // characters, not only letters or digits.
        String[] myWords = testCaseId.split("_");
        if (myWords.length != 3) isTestCaseValued = false;
        else if (!myWords[0].equals("TC")) isTestCaseValued = false;
        else if (myWords[1].length() != 3 || myWords[2].length() != 3) isTestCaseValued = false;

        return isTestCaseValued;
    }
//    endregion

//    region Private Methods
    private String getFormattedLog(String libName, HashMap<String, Object> attributes) {
        JSONObject json = new JSONObject(attributes);
        return String.format("[GAZEUS.%s]=%s", libName, json.toString());
    }

    private void consoleLog(HashMap<String, Object> attributes, String libName) {
        // Changes the caller's map: logHash is added to it.
        attributes.put("logHash", logHash);
        String msg = getFormattedLog(libName, attributes);
        if (isLogOn())
            Crashlytics.log(Log.INFO, "[CONSOLE]", msg);
        else Crashlytics.log("[CONSOLE] " + msg);
    }

    private void setupLog(Context appContext, String libName) {
        this.libName = libName;
        // Runs once for the whole process; later Loggers only set their own name.
        if (!libraryInitialized) {
            libraryInitialized = true;
            appCtx = appContext.getApplicationContext();
            HashMap<String, Object> libAndVersion = new HashMap<String, Object>();
            libAndVersion.put("version", LoggerInformationHelper.instance.getLibVersion(appContext));
            Logger.loggerPool = libAndVersion;
        }
    }
//    endregion

//    region Public Methods
    public void error(String message) {
        // Outside debug mode, or with logs off, the message still goes to Crashlytics, only
        // without level and tag.
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            Crashlytics.log(Log.ERROR, "[ERROR]", message);
        } else {
            Crashlytics.log("[ERROR] " + message);
        }
    }

    public void debug(String message) {
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            Crashlytics.log(Log.DEBUG, "[DEBUG]", message);
        } else {
            Crashlytics.log("[DEBUG] " + message);

        }
    }

    public void errorForced(String message) {
        Crashlytics.log(Log.ERROR, "[ERROR]", message);
    }

    public void debugForced(String message) {
        Crashlytics.log(Log.DEBUG, "[DEBUG]", message);
    }

    @Deprecated
    public void test(HashMap<String, Object> attributes) {
        if (isApplicationInDebugMode(appCtx) && isLogOn()) {
            consoleLog(attributes, this.libName);
        }
    }

    /**
     * @param isTestCompleted whether the test case is marked as completed
     * @param testCaseId      Test case ID related to this log
     */
    public void test(HashMap<String, Object> attributes, String testCaseId, boolean isTestCompleted) {
        if (isApplicationInDebugMode(appCtx) && isLogOn() && checkTestCaseIdFormat(testCaseId)) {
            // Changes the caller's map. A failed check logs only the id and drops the attributes.
            attributes.put("completed", isTestCompleted);
            attributes.put("testCaseCode", testCaseId);
            consoleLog(attributes, this.libName);
        } else {
            Crashlytics.log("[ERROR] Got an error with testCaseId: " + testCaseId);
        }
    }
//    endregion
}
