/*
 * Sends one HTTP POST with a string body on an AsyncTask worker thread and reports the result to a
 * RetainerListener, mirroring Fetcher's flow and reusing Fetcher.HttpStatusCode. retain passes
 * URL, body and listener to execute, and doInBackground reads them back by position.
 * setContentType must be called before retain for the header to be sent. A 200 response body is
 * delivered through onRetainResponse, any other status or an IOException through onRetainFailed,
 * both on the worker thread.
 */
package com.galrelio.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Retainer extends AsyncTask<Object, Integer, Void> {

    /**
     * Ready-made values for setContentType.
     */
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    public interface RetainerListener {
        void onRetainResponse(String result);
        void onRetainFailed(Fetcher.HttpStatusCode code);
    }

    private String appName;
    private String appVersion;
    /**
     * Null means no Content-Type header is sent.
     */
    private String contentType;

    public Retainer() {
        appName = "";
        appVersion = "";
        contentType = null;
    }

    public Retainer(final String appName, final String appVersion) {
        contentType = null;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    @Override
    protected Void doInBackground(Object ...args) {
        String urlString = (String)args[0];
        String content = (String)args[1];
        // Order must match retain: URL, body, listener.
        RetainerListener listener = (RetainerListener) args[2];
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(10000);    // 10 sec
            connection.setReadTimeout(10000);       // 10 sec

            connection.setRequestMethod("POST");
            if (this.contentType != null) {
                connection.setRequestProperty("Content-Type", this.contentType);
            }

            // The custom User-Agent is set only when both name and version are non-empty.
            if (!this.appName.isEmpty() && !this.appVersion.isEmpty()) {
                String userAgent = this.appName + " v" + this.appVersion + " : " + System.getProperty("http.agent");
                connection.setRequestProperty("User-Agent", userAgent);
            }

            connection.setDoInput(true);
            // Output must be enabled before getOutputStream can be used for the request body.
            connection.setDoOutput(true);

            connection.connect();

            if (isCancelled())  return null;

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new BufferedOutputStream(connection.getOutputStream())));
            // OutputStreamWriter without a charset encodes the body with the platform default
            // encoding.
            writer.write(content);
            writer.flush();

            // The body is flushed first; getResponseCode then completes the request and waits for
            // the status line.
            Fetcher.HttpStatusCode statusCode = Fetcher.HttpStatusCode.valueOf(connection.getResponseCode());

            if (statusCode == Fetcher.HttpStatusCode.STATUS_CODE_200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                String responseString = "";
                String line;
                // Lines are joined without their terminators, so "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    responseString += line;

                    if (isCancelled())  return null;
                }

                reader.close();
                connection.disconnect();

                if (isCancelled())  return null;

                if (listener != null) {
                    // An empty body is reported as null.
                    listener.onRetainResponse(responseString.length() > 0 ? responseString : null);
                }
            } else {
                if (listener != null) {
                    listener.onRetainFailed(statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
            }
        }

        return null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A Retainer can run only once, because a second execute on the same AsyncTask throws.
     */
    public void retain(String urlString, String content, RetainerListener listener) {
        System.out.println("Retainer retaining URL: " + urlString);
        this.execute(urlString, content, listener);
    }
}
