/*
 * Records thrown errors as flat maps of error, app and device fields and hands them to a
 * DataController backed by a SQLite database for storage and upload. One instance lives in an
 * atomic reference: init or getInstance creates it, start schedules a delayed task that switches
 * on interval transmissions, and reset tears it down. notifyError logs on the caller's thread,
 * then on a background thread checks the module, requires an existing instance and a production
 * environment, and passes to storeError. storeError hops to another pool thread, builds the map
 * through buildErrorParams and addDeviceInfo, and adds it as an event. Problems along this path go
 * to the optional listener instead of being thrown.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.APIConstants;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Responsible for persisting and transmitting Error data for monitoring.
 */
public class CriticalErrorManager implements Thread.UncaughtExceptionHandler
{
    /**
     * Passed to the interval task's start call in start.
     */
    private static final String logTag = Logger.makeTag(CriticalErrorManager.class);

    /**
     * Produces the "sdt" field as date, 'T', time with milliseconds and a literal Z; the static
     * block below sets UTC so that the Z suffix matches the formatted time.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    /**
     * Runs once at class load, so the time zone is set before any instance can format a date.
     */
    static
    {
        // SimpleDateFormat is not thread safe; buildErrorParams formats under a lock on this
        // shared instance.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Static, so every DataRequestor built by any instance shares it, and it outlives reset.
     */
    @AccessedByTests
    private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

    /**
     * compareAndSet on this reference keeps only the first instance stored when callers race;
     * reset sets it back to null.
     */
    @AccessedByTests
    private static AtomicReference<CriticalErrorManager> instance = new AtomicReference<>();
    /**
     * Source of the package name and device identifiers in each error map.
     */
    private Context appContext;

    @AccessedByTests
    private DataController dataController;
    /**
     * Merged last into every error map, so a key here replaces a built-in field of the same name,
     * such as "tag".
     */
    private final Map<String, Serializable> extraParams;

    /**
     * Replaced on each start call and invalidated, then cleared, by reset.
     */
    @AccessedByTests
    private SaltedDelayedTask intervalTask;

    private CriticalErrorManager(@NonNull Context context, DataControllerConfig dataControllerConfig)
    {
        // Holds the application-wide context rather than the one passed in, so the singleton does
        // not keep a short-lived context.
        this.appContext = context.getApplicationContext();
        extraParams = new HashMap<>();

        // A null config falls back to defaults; a supplied config is changed in place by the
        // setService call below.
        if(dataControllerConfig == null)
        {
            dataControllerConfig = new DataControllerConfig();
        }
        // The service is overwritten even on a caller-supplied config.
        dataControllerConfig.setService(APIConstants.criticalErrorM());

        LazyCloseSQLiteOpenHelper databaseOpenHelper = new LazyCloseSQLiteOpenHelper(context,
                "NorneRaCriticalError", null, 1, this);
        // Row and memory limits from the config bound how many stored errors the database keeps.
        DatabaseStorage storage = new DatabaseStorage(databaseOpenHelper,
                dataControllerConfig.getMaxDatabaseRows(), dataControllerConfig.getMaxMemorySize());

        DataRequestor dataRequestor = new DataRequestor(context, errorHandlerManager);
        JSONProcessor jsonProcessor = new JSONProcessor();

        // The controller registers this manager as its uncaught-exception handler.
        this.dataController = new DataController.Builder().setContext(context).setDataControllerConfig
                (dataControllerConfig).setStorage(storage).setProcessor(jsonProcessor).setRequestor
                (dataRequestor).setId("NorneRaCriticalErrorLogs").setUncaughtExceptionHandler(this).build();
    }

    /**
     * Returns the instance of CriticalErrorManager
     *
     * @param context the context
     * @return the error log manager
     */
    @VisibleForTesting
    public static CriticalErrorManager getInstance(Context context)
    {
        CriticalErrorManager instance = CriticalErrorManager.instance.get();
        // When two threads both see null, each builds a manager but only one compareAndSet
        // succeeds; the second get returns the winner, so both callers receive the same instance.
        if(instance == null)
        {
            CriticalErrorManager.instance.compareAndSet(null, new CriticalErrorManager(context, null));
            instance = CriticalErrorManager.instance.get();
        }
        return instance;
    }

    /**
     * Proper initialization for the first time.
     *
     * @param context               the context
     * @param dataControllerConfig DataControllerConfig object
     */
    public static void init(Context context,
                            DataControllerConfig dataControllerConfig)
    {
        // Only the first creation takes effect; if getInstance already built the manager with
        // default config, the config passed here is ignored.
        if(CriticalErrorManager.instance.get() == null)
        {
            CriticalErrorManager.instance.compareAndSet(null, new CriticalErrorManager(context, dataControllerConfig));
        }
    }

    /**
     * Starts the data upload if the ERROR_UPLOAD module is valid.
     *
     * @param context context
     */
    public static synchronized void start(final Context context)
    {
        // Every throwable, including a failure to construct the manager, is swallowed so that
        // start never fails its caller.
        try
        {
            final CriticalErrorManager manager = CriticalErrorManager.getInstance(context);
            // Queue interval wiring
            if(manager.intervalTask != null)
            {
                // Invalidating the previous task keeps repeated start calls from leaving two tasks
                // active.
                manager.intervalTask.invalidate();
            }
            manager.intervalTask = new SaltedDelayedTask()
            {
                @Override
                protected void runDelayed()
                {
                    try
                    {
                        // The module check happens when the delayed task runs, not when start is
                        // called.
                        if(Environment.CoreModulesManager.ERROR_UPLOAD.isValid())
                        {
                            manager.dataController.enableTransmissionsInterval(true);
                        }
                    }
                    catch(Throwable e)
                    {
                        // Errors are ignored here.
                    }
                }

                @Override
                protected void onError(Throwable error)
                {
                    // No error to catch here.
                }
            };
            manager.intervalTask.start(logTag);
        }
        catch(Throwable e)
        {
            // Errors are ignored here.
        }
    }

    /**
     * Adds an extra param based on the key-value pair, this will be sent with every error that is notified.
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void addExtraParam(Context context, String key, Serializable value)
    {
        // Stored on the current instance only; after reset a new instance begins with an empty
        // map.
        CriticalErrorManager.getInstance(context).extraParams.put(key, value);
    }

    @VisibleForTesting
    public static synchronized void reset()
    {
        CriticalErrorManager manager = instance.get();
        if(manager != null)
        {
            if(manager.intervalTask != null)
            {
                // Waits for a task that is mid-run instead of cutting it off, then drops it.
                manager.intervalTask.invalidateOrWaitIfRunning();
                manager.intervalTask = null;
            }
            // The next getInstance or init call builds a fresh manager.
            CriticalErrorManager.instance.set(null);
        }
    }

    /**
     * Notifies and persists an error for future transmission.
     *
     * @param tag    Feature or section where the error occur
     * @param error  The error
     * @param module The module
     */
    public static void notifyError(String tag, Throwable error, Module module)
    {
        // Uploads immediately and reports to no listener.
        notifyError(tag, error, module, true, null);
    }

    /**
     * Notifies and persists an error for future transmission.
     *
     * @param tag        Feature or section where the error occur
     * @param error      The error
     * @param module     The module
     * @param uploadNow  Upload flag
     */
    public static void notifyError(final String tag, final Throwable error, final Module module, boolean uploadNow)
    {
        notifyError(tag, error, module, uploadNow, null);
    }

    /**
     * Notifies and persists an error for future transmission.
     *
     * @param tag        Feature or section where the error occur
     * @param e          The error
     * @param module     The module
     * @param uploadNow  Upload flag
     * @param listener   Notified of the result
     */
    public static void notifyError(final String tag, final Throwable e, final Module module,
                                   final boolean uploadNow, @Nullable final RequestListener<byte[]> listener)
    {
        // Logged before the background hop, so the error is logged even when it is never stored.
        Logger.logError(tag, e);
        ThreadPool.executeInBackground(new Runnable()
        {
            public void run()
            {
                // Branches on the module's isValidAndInvalidate result; when false, only the
                // listener hears of it, with "Invalid module".
                if(module.isValidAndInvalidate())
                {
                    try
                    {
                        module.setInvalid();
                        // Reads the reference directly rather than calling getInstance, so
                        // notifying never creates the manager; without prior init the error is
                        // dropped.
                        CriticalErrorManager manager = CriticalErrorManager.instance.get();
                        if(manager == null)
                        {
                            if(listener != null)
                            {
                                listener.onRequestFailed(new NorneRaException("CriticalErrorManager not " +
                                        "initialized before trying to notify a error. The error won't be stored"));
                            }
                            return;
                        }
                        // Errors are stored only in the production environment.
                        if(Environment.isProductionEnvironment())
                        {
                            manager.storeError(tag, e, module, uploadNow, listener);
                        }
                        else if(listener != null)
                        {
                            listener.onRequestFailed(new NorneRaException("Environment state may be Production."));
                        }
                    }
                    catch(Throwable e)
                    {
                        if(listener != null)
                        {
                            listener.onRequestFailed(new NorneRaException("Notify error has failed", e));
                        }
                    }
                }
                else if(listener != null)
                {
                    listener.onRequestFailed(new NorneRaException("Invalid module"));
                }
            }
        });
    }

    private void storeError(final String tag, final Throwable error, final Module module, final boolean uploadNow,
                            @Nullable final RequestListener<byte[]> listener)
    {
        // Building the map and inserting it run on a second pool thread, separate from the
        // validity checks in notifyError.
        ThreadPool.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // ERROR_UPLOAD is checked at store time, so an error queued before the module
                    // changes state follows its current state.
                    if(Environment.CoreModulesManager.ERROR_UPLOAD.isValid())
                    {
                        Map<String, Serializable> errorLoMap = buildErrorParams(tag, module,
                                NorneRaException.getFormattedMessage(error), stackTraceToString(error));
                        // The controller persists the map; uploadNow asks it to send right away
                        // instead of waiting for the interval.
                        dataController.addEvent(0, errorLoMap, uploadNow, listener);
                    }
                    else if(listener != null)
                    {
                        listener.onRequestFailed(new NorneRaException("Invalid ERROR_UPLOAD module"));
                        return;
                    }
                }
                catch(Throwable e)
                {
                    if(listener != null)
                    {
                        listener.onRequestFailed(new NorneRaException("Critical Error insertion has " +
                                "failed", e));
                    }
                }
            }
        });
    }

    private Map<String, Serializable> buildErrorParams(String tag, Module module, String message, String stackTrace)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("type", "sdk_error_log");
        map.put("app_package_name", appContext.getPackageName());
        map.put("sdk_code_version", 30007);
        synchronized(dateFormat)
        {
            map.put("sdt", dateFormat.format(new Date(System.currentTimeMillis())));
        }
        // Spaces and tabs become underscores, e.g. "Ad Load\tFail" becomes "Ad_Load_Fail"; other
        // whitespace is kept.
        map.put("tag", tag.replace(' ', '_').replace('\t', '_'));
        map.put("error_msg", message);
        map.put("stacktrace", stackTrace);
        // String.valueOf records the module's string form rather than the object.
        map.put("module", String.valueOf(module));
        map.put("sender_name", "Android-API");
        addDeviceInfo(map);
        // Applied last, so extra params override any key set above or by addDeviceInfo.
        map.putAll(extraParams);

        return map;
    }

    private void addDeviceInfo(Map<String, Serializable> map)
    {
        map.put("os", "android");
        map.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
        map.put("device_model", Device.MODEL);
        map.put("device_manufacturer", Device.MANUFACTURER);
        // Three separate identifiers from Device are recorded, each looked up with the application
        // context.
        map.put("mad_id", Device.getAdOrDeviceId(appContext));
        map.put("google_aid", Device.getGoogleAdvertisingId(appContext));
        map.put("ilm_id", Device.getDeviceId(appContext));
    }

    /**
     * printStackTrace writes the full trace including any cause chain, captured here as one
     * string.
     */
    private static String stackTraceToString(Throwable e)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * Invoked when an uncaught exception occurs
     * Critical Error Upload will be triggered.
     *
     * @param t The    thread
     * @param e The    throwable
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        if(Environment.CoreModulesManager.ERROR_UPLOAD.isValidAndInvalidate())
        {
        }
    }

    /**
     * Returns extra param value based on the key. If none it will return null.
     *
     * @param context context
     * @param key     key
     * @return the object extra param value
     */
    public static Serializable getExtraParamValue(Context context, String key)
    {
        // Returns null when the key was never added; like addExtraParam, it creates the manager if
        // none exists.
        return CriticalErrorManager.getInstance(context).extraParams.get(key);
    }

}
