/*
 * Performs one HTTP GET on an AsyncTask worker thread and reports the outcome to a
 * FetcherListener. fetch hands the URL and listener to execute, and doInBackground reads them back
 * by position. A 200 response body is read in full and passed to onFetchResponse, while any other
 * status, or an IOException, goes to onFetchFailed. Both callbacks are called from doInBackground,
 * so they run on the worker thread, not the UI thread. A cancelled task returns without calling
 * the listener.
 */
package com.galrelio.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fetcher extends AsyncTask<Object, Integer, Void> {

    /**
     * At most one of these is called per run, and none if the task is cancelled at one of its
     * checkpoints or the listener is null.
     */
    public interface FetcherListener {
        void onFetchResponse(String result);
        void onFetchFailed(HttpStatusCode code);
    }

    /**
     * The User-Agent header is only customised when both appName and appVersion are non-empty, so
     * the no-argument constructor keeps the platform default agent.
     */
    private String appName;
    private String appVersion;

    /**
     * Only 200, 400 and 500 get their own constants; every other server status collapses into
     * STATUS_CODE_UNKNOWN.
     */
    public enum HttpStatusCode {
        STATUS_CODE_UNKNOWN,
        STATUS_CODE_200,
        STATUS_CODE_400,
        STATUS_CODE_500,
        CONNECTION_FAILED;

        /**
         * STATUS_CODE_UNKNOWN and CONNECTION_FAILED both map to -1, so this mapping cannot be
         * reversed through valueOf(int).
         */
        public int rawValue() {
            switch (this) {
                case STATUS_CODE_200: {
                    return 200;
                }
                case STATUS_CODE_400: {
                    return 400;
                }
                case STATUS_CODE_500: {
                    return 500;
                }
                case CONNECTION_FAILED: {
                    return -1;
                }
                default:
                return -1;
            }
        }

        /**
         * Overloads the enum's built-in valueOf(String); a status such as 201 or 404 yields
         * STATUS_CODE_UNKNOWN and is therefore reported as a failure.
         */
        public static HttpStatusCode valueOf(int status) {
            switch (status) {
                case 200: {
                    return STATUS_CODE_200;
                }
                case 400: {
                    return STATUS_CODE_400;
                }
                case 500: {
                    return STATUS_CODE_500;
                }
                default: {
                    return STATUS_CODE_UNKNOWN;
                }
            }
        }
    }

    public Fetcher() {
        appName = "";
        appVersion = "";
    }

    /**
     * Both arguments must be non-null, because doInBackground calls isEmpty on them.
     */
    public Fetcher(final String appName, final String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    @Override
    protected Void doInBackground(Object ...args) {
        // Argument order must match fetch: URL string first, listener second, or the casts throw.
        String urlString = (String)args[0];
        FetcherListener listener = (FetcherListener) args[1];
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds; an expired timeout raises an IOException and is
            // reported as CONNECTION_FAILED.
            connection.setConnectTimeout(10000);    // 10 sec
            connection.setReadTimeout(10000);       // 10 sec

            connection.setRequestMethod("GET");

            if (!this.appName.isEmpty() && !this.appVersion.isEmpty()) {
                // For example, appName "Demo" and appVersion "1.2" give "Demo v1.2 : " followed by
                // the system http.agent property.
                String userAgent = this.appName + " v" + this.appVersion + " : " + System.getProperty("http.agent");
                connection.setRequestProperty("User-Agent", userAgent);
            }

            connection.setDoInput(true);

            connection.connect();

            if (isCancelled())  return null;

            HttpStatusCode statusCode = HttpStatusCode.valueOf(connection.getResponseCode());

            if (statusCode == HttpStatusCode.STATUS_CODE_200) {
                // readLine strips line terminators, so a body "a\nb" arrives as "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                String responseString = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    responseString += line;

                    if (isCancelled())  return null;
                }

                reader.close();
                connection.disconnect();

                if (isCancelled())  return null;

                if (listener != null) {
                    // An empty body is reported as null rather than "".
                    listener.onFetchResponse(responseString.length() > 0 ? responseString : null);
                }
            } else {
                if (listener != null) {
                    // For non-200 statuses the body is never read.
                    listener.onFetchFailed(statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFetchFailed(HttpStatusCode.CONNECTION_FAILED);
            }
        }

        return null;
    }

    /**
     * An AsyncTask can be executed only once, so each Fetcher serves a single fetch; a second call
     * throws.
     */
    public void fetch(String urlString, FetcherListener listener) {
        System.out.println("Fetcher fetching URL: " + urlString);
        this.execute(urlString, listener);
    }
}
