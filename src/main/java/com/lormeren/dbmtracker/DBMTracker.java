/*
 * Reports app installs and launches to a remote tracking endpoint as GET requests keyed by an MD5
 * hash of the device's advertising id. setup stores the app id and activity codes and fetches the
 * advertising id on a background thread. trackAppLaunch waits on the tracker's monitor until that
 * fetch has succeeded or failed, then sends a launch report only if a hash exists. setup sends the
 * install report, and a preference flag set after a fully read response stops it from being sent
 * again. createInstance must run before instance() returns anything but null.
 */
package com.lormeren.dbmtracker;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lormeren.logger.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DBMTracker
{
    private Context appCtx;
    private Logger logger;

    /**
     * Fetch state shared with waiting launch tasks. Both flags start as "fetch pending"; success
     * sets them to (false, true) and failure to (false, false). They change only under the
     * tracker's monitor.
     */
    private boolean willGetIdfaMd5;
    private boolean didGetIdfaMd5;
    private String appId;
    /**
     * Written before the monitor is entered, so a task that wakes from wait sees the value.
     */
    private String idfaMd5String;
    private String installCode;
    private String openCode;
    private Random random;

    /**
     * Placeholders in order: server, app id, activity code, MD5 id, and a random ord value. The
     * random ord makes each request URL distinct.
     */
    private static final String DBM_TRACKING_REPORT_URL = "%s/ddm/activity/src=%s;cat=%s;type=invmedia;dc_muid=%s;ord=%d";
    /**
     * The report server's address, a setting that points at this machine.
     */
    public static String reportHost = "http://127.0.0.1:8080";
    /**
     * Connect timeout in milliseconds, 30 seconds, for each report request.
     */
    private static int DBM_TRACKING_CONNECTION_TIMEOUT = 30000;

    private static DBMTracker instance = null;

    /**
     * Only the first call builds the tracker; contexts passed in later calls are ignored.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new DBMTracker(context);
        }
    }

    public static DBMTracker instance() {
        return instance;
    }

    private DBMTracker(Context context)
    {
        this.willGetIdfaMd5 = true;
        this.didGetIdfaMd5 = false;

        this.random = new Random();
        this.appCtx = context.getApplicationContext();

        Logger.create(context, "DBMTracker", "1.0.3");
        logger = Logger.getLogger("DBMTracker");
    }


    /**
     * Must be called for launch reports to go out, because trackAppLaunch tasks stay blocked until
     * this task finishes.
     */
    public void setup(String appId, String installCode, String openCode) {

        this.appId = appId;
        this.installCode = installCode;
        this.openCode = openCode;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appCtx);
                    String idfa = adInfo.getId();
                    idfaMd5String = md5(idfa);

                    synchronized (DBMTracker.this) {
                        // Clearing the pending flag releases every waiting launch task, and
                        // notifyAll wakes all of them, not just one.
                        willGetIdfaMd5 = false;
                        didGetIdfaMd5 = true;
                        DBMTracker.this.notifyAll();
                    }

                    logger.debug(String.format("(%s) setupWithId: %s, installCode: %s, appOpenCode: %s, md5: %s", getClass().getName(), appId, DBMTracker.this.installCode, DBMTracker.this.openCode, idfaMd5String));

                    // The flag is set only after a successful install report, so a failed report
                    // is tried again on the next setup.
                    if (!PreferenceManager.getDefaultSharedPreferences(appCtx).getBoolean("dbm_installation_reported", false))
                    {
                        long rand = randomNumber();
                        final String urlWithParams = String.format(DBM_TRACKING_REPORT_URL, reportHost, appId, DBMTracker.this.installCode, idfaMd5String, rand);

                        logger.debug(String.format("(%s) Reporting install: %s", getClass().getName(), urlWithParams));

                        dispatchConnection(appCtx, urlWithParams, true);

                    }
                }
                catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    logger.debug(String.format("(%s) Couldn't get AdvertisingId", getClass().getName()));
                    // On failure the hash stays null, so released launch tasks send nothing.
                    synchronized (DBMTracker.this) {
                        willGetIdfaMd5 = false;
                        didGetIdfaMd5 = false;
                        DBMTracker.this.notifyAll();
                    }
                }
            }
        });

    }

    public void trackAppLaunch() {

        // Runs on the thread pool, so the wait below blocks a pool thread and not the caller.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Wait until setup has finished fetching the advertising id
                for (;;) {
                    synchronized (DBMTracker.this) {
                        // The condition is checked again after every wake-up, so a spurious
                        // wake-up just waits again; an interrupt abandons this launch report.
                        if (willGetIdfaMd5 && !didGetIdfaMd5) {
                            try {
                                DBMTracker.this.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                            continue;
                        }
                    }

                    if (idfaMd5String != null) {
                        long rand = randomNumber();

                        String urlWithParams = String.format(DBM_TRACKING_REPORT_URL, reportHost, appId, openCode, idfaMd5String, rand);
                        logger.debug(String.format("(%s) trackAppLaunch %s", getClass().getName(), urlWithParams));

                        dispatchConnection(appCtx, urlWithParams, false);
                    }

                    break;
                }
            }
        });
    }

    public String md5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring keeps a zero-padded
                // pair: byte 0x0A becomes "10a" and then "0a". The 16 digest bytes give 32
                // characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        // Reached only when no MD5 digest is available, in which case the caller gets an empty
        // string.
        return "";
    }

    private long randomNumber()
    {
        // Any long, negatives included, so the ord value may start with a minus sign.
        return random.nextLong();
    }

    private void dispatchConnection(final Context context, final String url, final boolean isAppInstall)
    {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(DBM_TRACKING_CONNECTION_TIMEOUT);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // getResponseCode sends the request and waits for the status line.
                    int responseCode = conn.getResponseCode();
                    connectionDidReceivedResponse(isAppInstall, responseCode);

                    // The body is read to its end before the report counts as finished. For a
                    // status of 400 or above, getInputStream throws, so that report takes the
                    // failure path even after its status was logged.
                    while (conn.getInputStream().read() > -1) { }

                    connectionDidFinishLoading(context, isAppInstall);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    connectionDidFailed(isAppInstall);
                }
            }
        });
    }

    private void connectionDidFailed(boolean isAppInstall)
    {
        if (isAppInstall)
        {
            logger.debug(String.format("(%s) Install - report failed!", getClass().getName()));
        }
        else
        {
            logger.debug(String.format("(%s) App open - report failed!", getClass().getName()));
        }
    }

    private void connectionDidReceivedResponse(boolean isAppInstall, int responseCode)
    {
        if (isAppInstall)
        {
            logger.debug(String.format("(%s) Install report - received response from server - http status: %s", getClass().getName(), responseCode));
        }
        else
        {
            logger.debug(String.format("(%s) App open report - received response from server - http status: %s", getClass().getName(), responseCode));
        }
    }

    private void connectionDidFinishLoading(Context context, boolean isAppInstall)
    {
        if (isAppInstall)
        {
            // Only here is the install flag set, after a complete response, so later setup calls
            // skip the install report.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dbm_installation_reported", true).apply();
            logger.debug(String.format("(%s) Installation report - finished", getClass().getName()));
        }
        else
        {
            logger.debug(String.format("(%s) App open report - finished", getClass().getName()));
        }
    }
}
