/*
 * Fetches the tracker's remote configuration over HTTP on an AsyncTask worker thread and applies
 * it to the RemoteConfigurationUtil singleton. The constructor first applies whatever
 * configuration PersistentConfigUtil already holds, so values exist before the network call.
 * doInBackground then downloads the configuration, stores a parseable response and reapplies the
 * stored copy. When the task finishes, onPostExecute notifies the callback on the main thread,
 * whether or not the download succeeded.
 */
package com.galrelio.bi.mobile_tracker;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;
import com.galrelio.bi.mobile_tracker.utils.TrackerServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class RemoteConfigurationRequest extends AsyncTask<Void, Void, Void>{

    // Variable for callback;
    private CallbackInterface remoteConfigCallback;

    // Constants: the path on the host that TrackerServer names
    private static String GALRELIO_INTRANET_URL = "/client-service/mobile/config/MOBILE_TRACKER/v1/";

    /**
     *  Request remote configuration through HTTP
     *
     *  @param callback for identifies the request finished
     */
    public RemoteConfigurationRequest(CallbackInterface callback){
        // The callback is only used in onPostExecute, so it must be non-null before the task is
        // executed.
        remoteConfigCallback = callback;
        loadSavedConfiguration();
    }

    /**
     * Static so it can run without a request object; the constructor and both exits of the
     * download share it.
     */
    public static void loadSavedConfiguration() {
        String remote_config = PersistentConfigUtil.getRemoteConfiguration();
        TrackerLogs.debugLog("Remote config Gson: " + remote_config);

        // When the stored string is empty, nothing is applied and the singleton keeps its current
        // values.
        if(!remote_config.equals("")){
            Gson gson = new Gson();
            try {
                RemoteConfigurationUtil config = gson.fromJson(remote_config, RemoteConfigurationUtil.class);
                RemoteConfigurationUtil.getInstance().updateRemoteConfiguration(config);
            } catch (Exception e) {
                PersistentConfigUtil.saveRemoteConfiguration("");
                TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Remote configuration load failed: " + e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        getInputStreamFromUrl();
        return null;
    }

    /*
     * Downloads the remote configuration, stores it when the server
     * answers with 200 and a readable configuration, and then loads the stored configuration.
     */
    public void getInputStreamFromUrl() {
        try {
            String url = TrackerServer.url(GALRELIO_INTRANET_URL) + ApplicationInfo.getName() +
                        "?version=" + ApplicationInfo.getVersion();

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);

            // Any status other than 200 leaves the stored configuration untouched.
            if(response.getStatusLine().getStatusCode() == 200){
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer();
                String line = null;

                // readLine drops the line breaks, so the body is joined into a single line before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String remote_config = sb.toString();
                // A body that is not valid JSON throws into the catch below and is not saved; a
                // body that Gson maps to null, such as an empty one, is also skipped.
                if (new Gson().fromJson(remote_config, RemoteConfigurationUtil.class) != null) {
                    PersistentConfigUtil.saveRemoteConfiguration(remote_config);
                }
            }
            // Applying the stored copy here covers both cases: a body that was just saved, or an
            // earlier one kept after a non-200 reply.
            loadSavedConfiguration();
        } catch(Exception e) {
            loadSavedConfiguration();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground returns.
        TrackerLogs.debugLog("REMOTE CONFIGURATION LOADED");
        remoteConfigCallback.remoteConfigLoaded();
    }

}
