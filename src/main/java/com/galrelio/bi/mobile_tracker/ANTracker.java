package com.galrelio.bi.mobile_tracker;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galrelio.bi.mobile_tracker.events.MarketingBroadcastReceiver;
import com.galrelio.bi.mobile_tracker.events.MarketingEvent;
import com.galrelio.bi.mobile_tracker.events.SessionEvent;
import com.galrelio.bi.mobile_tracker.events.TrackerEvents;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageBuilder;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageContext;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageRequest;
import com.galrelio.bi.mobile_tracker.packageInfo.PackageStorage;
import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.HeartbeatUtil;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.SharedPreferencesUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.File;

/**
 * Singleton driving session tracking; the methods are unsynchronised and rely on being called from
 * the main thread, where the Handler also delivers its messages.
 */
public final class ANTracker implements CallbackInterface
{
    //properties
    private static ANTracker instance;
    private static boolean useAdjust = false;

    private SessionTracker session;
    private PackageBuilder packageUtil;
    private PackageContext context;
    private HeartbeatUtil heartbeat;
    private MarketingBroadcastReceiver mbReceiver;
    
    //requests
    private RemoteConfigurationRequest configurationRequest;
    private PackageRequest sendRequest;
    
    //keep track of app and session state
    private boolean configurationLoaded = false;
    private boolean appStarted = false;
    private boolean trackingStarted = false;
    private int appStartStop = 0;
    
    //keep track of process queue timing
    private long finishedQueueProcessTime = 0;
    
    /**
     * Runs on the thread that created the tracker and receives the advertising id fetched in the
     * background; an empty id is stored and switches the op mode to its no-id setting.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message message)
        {
            String advertisingID = message.getData().getString("advertisingId");
            PersistentConfigUtil.saveAdvertisingID(advertisingID);
            
            TrackerLogs.logMessage(
                    TrackerLogs.ActionTag.WORKFLOW_TAG,
                    "Info received, loading config");
            
            RemoteConfigurationUtil.getInstance().updateOpMode(
                    !advertisingID.equals(""));
            
            // Tracking starts here only if the app is still started, an id was found and the mode
            // allows tracking; trackingStarted guards against a second start.
            if(!advertisingID.equals("") && appStarted && RemoteConfigurationUtil
                    .getInstance().getOperationMode() !=
                    RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK)
            {
                trackingStarted = true;
                startTracking();
            }
        }
    };

    private Context currActivity;

    private ANTracker()
    {

    }

    /**
     * return singleton instance of an ANTracker
     */
    public static ANTracker getInstance()
    {
        // Lazy creation without locking, so the first call must happen on a single thread.
        if(instance == null)
        {
            instance = new ANTracker();
        }

        return instance;
    }

    /**
     * Setup Adjust
     */
    public static void setupAdjust(Context context)
    {
        // Get the application metadata from AndroidManifest.xml
        try
        {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Get application metadata use_adjust flag
            useAdjust = appInfo.metaData != null
                    && appInfo.metaData.getBoolean("com.lormeren.android.mobile_tracker.use_adjust");
            if(useAdjust)
            {
                // Get application metadata adjust_app_token string
                String adjustAppToken = appInfo.metaData.getString("com.lormeren.android.mobile_tracker.adjust_app_token");
                // Get application metadata adjust_tracker_token string
                String adjustTrackerToken = appInfo.metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token");

                Log.d("Adjust", "Using adjust_app_token: " + adjustAppToken);
                Log.d("Adjust", "Using adjust_tracker_token: " + adjustTrackerToken);

                // Get application metadata DEBUGGABLE flag
                boolean isDebuggable = ( 0 != ( appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
                final String adjustEnv = isDebuggable ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

                // Initialize
                AdjustConfig adjustConfig = new AdjustConfig(context, adjustAppToken, adjustEnv);
                adjustConfig.setLogLevel(LogLevel.VERBOSE);
                adjustConfig.setDefaultTracker(adjustTrackerToken);
                Adjust.onCreate(adjustConfig);
            }
            else
            {
                Log.d("Adjust", "com.lormeren.android.mobile_tracker.use_adjust=false not using adjust...");
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.d("Adjust", "You need to specify com.lormeren.android.mobile_tracker.use_adjust boolean value and " +
                    "com.lormeren.android.mobile_tracker.adjust_app_token string value to setup adjust.");
        }
    }

    /**
     * Adjust pause tracking
     */
    public static void pauseAdjust()
    {
        if(useAdjust) Adjust.onPause();
    }

    /**
     * Adjust resume tracking
     */
    public static void resumeAdjust()
    {
        if(useAdjust) Adjust.onResume();
    }

    /**
     * Start listening to app events and user events, send and resume sending
     * of packages
     */
    public void start(Context context)
    {
        // appStartStop counts nested start calls; only the first initialises and starts tracking,
        // and stop must be called as many times to end it.
        if(appStartStop == 0)
        {
            appStarted = true;
            
            initializeApp(context);
            
            if(RemoteConfigurationUtil.getInstance().getOperationMode() !=
                    RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK)
            {
                trackingStarted = true;
                startTracking();
            }
        }
        
        appStartStop++;
    }

    /**
     * Stop listening to app events and user events
     */
    public void stop()
    {
        // Calls to stop without a matching start are ignored, so the counter cannot go negative.
        if(appStarted)
        {
            appStartStop--;
            
            if(appStartStop == 0)
            {
                // stopTracking runs only if tracking was started and the mode still tracks;
                // otherwise just the started flag is cleared.
                if(RemoteConfigurationUtil.getInstance().getOperationMode() !=
                        RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK
                        && trackingStarted)
                {
                    trackingStarted = false;
                    stopTracking();
                }   
                
                appStarted = false;
            }
        }
    }

    /**
     * Log a new event
     * 
     * @param event
     *            - the custom event called by the app
     */
    public void logEvent(TrackerEvents event)
    {
        // Events are dropped unless the app is started, the mode is not DONT_TRACK and tracking
        // has actually begun.
        if(appStarted && (RemoteConfigurationUtil.getInstance().getOperationMode() !=
                RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK)
                && trackingStarted)
        {
            TrackerLogs.logMessage(
                    TrackerLogs.ActionTag.EVENTS_TAG,
                    event.toString());
            processLogEvent(event);
        }
    }

    /**
     * private method to initialize members and context
     */
    private void initializeApp(Context context)
    {
        //initialize objects
        if(currActivity == null)
        {
            currActivity = context;

            heartbeat = new HeartbeatUtil(this);

            SharedPreferencesUtil.getInstance().setApplicationContext(context);

            setFirstAppOpenTime();

            //only get info if it is the first time
            if(PersistentConfigUtil.getAdvertisingID().equals(""))
            {
                TrackerLogs.logMessage(
                        TrackerLogs.ActionTag.WORKFLOW_TAG,
                        "Missing required info");
                getAdvertisingIdInfo(currActivity);
            }
            else
            {
                TrackerLogs.logMessage(
                        TrackerLogs.ActionTag.WORKFLOW_TAG,
                        "Loading Config");
                //update config
                RemoteConfigurationUtil.getInstance().updateOpMode(true);
            }
            
            mbReceiver = new MarketingBroadcastReceiver(this);
            LocalBroadcastManager.getInstance(currActivity).registerReceiver(
                    mbReceiver,
                    new IntentFilter(MarketingBroadcastReceiver.SMARTADS_BROADCAST_INTENT));
            
            loadRemoteConfiguration();
        }
    }

    //Advertising ID thread
    private void getAdvertisingIdInfo(final Context context)
    {
        Runnable advertisingRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                AdvertisingIdClient.Info adInfo = null;
                try
                {
                    // Any failure leaves adInfo null and an empty id is sent, which disables the
                    // id-based op mode.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                }
                catch(Exception e)
                {
                    TrackerLogs.logMessage(
                            TrackerLogs.ActionTag.ERROR_TAG,
                            "AdvertisingId Exception: " + e);
                }

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();

                if(adInfo != null)
                {
                    bundle.putString("advertisingId", adInfo.getId());
                }
                else
                {
                    bundle.putString("advertisingId", "");
                }

                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };

        // Runs off the main thread because the advertising id lookup blocks.
        new Thread(advertisingRunnable).start();
    }

    /**
     * start tracking packages. Send the appStarted event then updates the
     * package and send it for the first time
     */
    private void startTracking()
    {
        //App start and session update events
        
        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.WORKFLOW_TAG,
                "app started");
        
        // Storage must know the files directory before any queued package is checked or added.
        PackageStorage.setFilesDirectory(currActivity.getFilesDir());

        //start heartbeat
        heartbeat.startHeartbeat();

        if(PackageStorage.hasSavedPackages())
        {
            // A package left from an unfinished session is queued before sending, so it goes out
            // with the saved ones.
            if(PackageStorage.hasPackagesToAdd())
            {
                //add package whose session has not finished yet
                PackageStorage.addFileToQueue();
            }
            
            processQueue();
        }

        if(packageUtil == null)
        {
            packageUtil = new PackageBuilder();
        }

        if(session == null)
        {
            session = new SessionTracker();
        }

        // packageUtil and session must exist before this event is added, hence the lazy creation
        // above.
        trackerSessionEvent("appResume");

        if(session.createSession())
        {
            trackerSessionEvent("sessionStart");
        }

        updatePackageSessionAndContext();
    }
    
    /**
     * Stop tracking packages. Send the appSuspend event, saves the
     * package and processes the queue
     */
    private void stopTracking()
    {
        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.WORKFLOW_TAG,
                "app stopped");
        
        //stop heartbeat
        heartbeat.stopHeartbeat();
        
        trackerSessionEvent("appSuspend");
        
        // Seconds since the epoch, the unit the session and queue methods expect.
        long currTime = System.currentTimeMillis() / 1000;
        
        //update foreground time for events on this session
        session.updateForegroundTime(currTime);

        //save package
        addPackageToQueue(currTime);
        
        // A fresh builder replaces the saved one so events after a restart do not go into the
        // queued package.
        packageUtil = null;

        //create a new package in case the app starts again
        packageUtil = new PackageBuilder();

        processQueue();
    }

    /**
     * Updates the current package context and session
     */
    private void updatePackageSessionAndContext()
    {
        context = new PackageContext(currActivity);

        packageUtil.updateContext(context, session);
    }

    /**
     * Update foreground time for the current session and proceed with logging
     * event
     * 
     * @param event
     */
    private void processLogEvent(TrackerEvents event)
    {
            // If context changed, the current package is closed and queued before the event goes
            // into a new one.
            long currTime = System.currentTimeMillis() / 1000;

            // update foreground time for events on this session
            session.updateForegroundTime(currTime);

            if(session.hasContextChanged())
            {
                // save previous package
                addPackageToQueue(currTime);

                packageUtil = null;

                //create a new package
                packageUtil = new PackageBuilder();

                // update package context
                updatePackageSessionAndContext();
            }
            packageUtil.addEvent(event, session);
    }

    /**
     * Try to load remote configuration if it was not loaded yet.
     */
    private void loadRemoteConfiguration()
    {
        if(!configurationLoaded)
        {
            // A new request is made only when none exists or the previous one has finished.
            if(configurationRequest == null || configurationRequest.getStatus() == AsyncTask.Status.FINISHED)
            {
                // Set before the request runs, so a failed request is not retried by later calls.
                configurationLoaded = true;
                configurationRequest = new RemoteConfigurationRequest(this);
                configurationRequest.execute();

            }
        }
    }

    /**
     * Checks to see if a first open time is already set, if not set it
     */
    private void setFirstAppOpenTime()
    {
        String openTime = PersistentConfigUtil.getFirstOpenTime();

        //set first open time if it wasn't set yet
        if(openTime.equals(""))
        {
            openTime = DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone());
            long tsLong = System.currentTimeMillis() / 1000;

            PersistentConfigUtil.setFirstOpenTime(openTime);
            PersistentConfigUtil.setFirstOpenTimestamp(tsLong+"");
        }

        TrackerLogs.debugLog("first open time=" + openTime);
    }

    /**
     * Built-in tracker events.
     */
    private void trackerSessionEvent(String eventName)
    {
        //create new event
        SessionEvent event = new SessionEvent(eventName);

        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.EVENTS_TAG,
                event.toString());

        //add event to package
        packageUtil.addEvent(event, session);
    }

    /**
     * Add current Package to package Queue
     * 
     * @param currTime in seconds
     */
    private void addPackageToQueue(long currTime)
    {
        // Does nothing before the first startTracking has created the session and builder.
        if(session != null && packageUtil != null)
        {
            session.updateSampleDuration(currTime);

            //update session and context
            packageUtil.updateSession(session);

            PackageStorage.addFileToQueue();
    
            session.clearSampleDuration();
        }
    }

    /**
     * Checks if there are packages to send in the queue, if so, sends them and
     * deletes them
     */
    private void processQueue()
    {
        if(RemoteConfigurationUtil.getInstance().getOperationMode() ==
                RemoteConfigurationUtil.TrackerOpMode.TRACK_AND_SEND ||
                RemoteConfigurationUtil.getInstance().getOperationMode() ==
                        RemoteConfigurationUtil.TrackerOpMode.DEBUG)
        {

            TrackerLogs.logMessage(
                    TrackerLogs.ActionTag.WORKFLOW_TAG,
                    "process Queue called");
            
            long currTime = System.currentTimeMillis();
            // Milliseconds turned into whole seconds since the last queue run; with the start
            // value 0 the first call is always past the minimum interval.
            int interval = (int)((currTime - finishedQueueProcessTime)/1000);

            //interval will never be < 0 unless you use date changing functions
            if(interval < 0)
            {
                interval = 0;
                finishedQueueProcessTime = 0;
            }

            if(interval >= RemoteConfigurationUtil.getInstance().getMinIntervalToSend())
            {

                //make sure sendRequest job is free before using it
                if(sendRequest == null || sendRequest.getStatus() == AsyncTask.Status.FINISHED)
                {
                    File[] filesList = PackageStorage.getFilesInQueue();
    
                    if(filesList.length > 0)
                    {
                        sendRequest = new PackageRequest(this);
                        sendRequest.execute(filesList);
                    }
                    else
                    {
                        TrackerLogs.logMessage(
                                TrackerLogs.ActionTag.WARNING_TAG,
                                "there are no files to send");
                    }
                }
                else
                {
                    // Always true here, as the finished case went to the branch above.
                    if(sendRequest.getStatus() != AsyncTask.Status.FINISHED) 
                        TrackerLogs.logMessage(
                                TrackerLogs.ActionTag.WARNING_TAG,
                                "the queue is already being processed");
                }
            }
            else
            {
                TrackerLogs.logMessage(
                        TrackerLogs.ActionTag.WARNING_TAG,
                        "interval between calls to processQueue is less than MIN_SEND_INTERVAL");
            }
        }
        else
        {
            TrackerLogs.logMessage(
                    TrackerLogs.ActionTag.WARNING_TAG,
                    "tracking is off or set not to send any messages");
        }
    }

    //Interface implementation
    /**
     * Callback from remote configuration request
     */
    @Override
    public void remoteConfigLoaded()
    {

        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.WORKFLOW_TAG,
                "remote config loaded");
        
        //remove package updates if they're not going to be sent or recorded
        if(RemoteConfigurationUtil.getInstance().getOperationMode() ==
                RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK &&
                trackingStarted)
        {
            trackingStarted = false;
            stopTracking();
        }
    }

    /**
     * Callback from process queue.
     * 
     * @param finishedSuccessfully
     */
    @Override
    public void processQueueResult(boolean finishedSuccessfully)
    { 
        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.WORKFLOW_TAG,
                "queue finished processing successfully: " + finishedSuccessfully);
        // Set on both success and failure, so a failed send still waits the minimum interval
        // before retrying.
        finishedQueueProcessTime = System.currentTimeMillis();
    }

    /**
     * Callback from heartbeat
     */
    @Override
    public void heartbeatCall()
    {
        // Each heartbeat closes the current package, queues and tries to send it, then starts a
        // new one with fresh context.
        TrackerLogs.logMessage(
                TrackerLogs.ActionTag.WORKFLOW_TAG,
                "heartbeat called");

        long currTime = System.currentTimeMillis() / 1000;

        //update foreground time and similar for events on this session
        session.updateForegroundTime(currTime);

        //save package
        addPackageToQueue(currTime);

        packageUtil = null;

        //create a new package in case the app is still open
        packageUtil = new PackageBuilder();

        processQueue();

        updatePackageSessionAndContext();
    }

    /**
     * Callback from local broadcast received
     */
    @Override
    public void marketingBroadcastResult(MarketingEvent event)
    {
        if(event != null)
        {
            logEvent(event);
        }
        else
        {
            TrackerLogs.logMessage(
                    TrackerLogs.ActionTag.ERROR_TAG,
                    "Invalid MarketingEvent type");
        }
    }
}
