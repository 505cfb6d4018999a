package com.lormeren.currency.http;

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

/**
 * POST counterpart of Fetcher. It reuses Fetcher.HttpStatusCode, and its callbacks also arrive on
 * a background thread.
 */
public class Retainer {

    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    /**
     * Define callback for receiving requests responses.
     */
    public interface RetainerListener {
        /**
         * Callback for data got from request.
         *
         * @param response the parsed response.
         */
        void onRetainResponse(String response);

        /**
         * Callback for when request failed, either with a non-200 HTTP status or a connection failure.
         *
         * @param code the resulting status code.
         */
        void onRetainFailed(Fetcher.HttpStatusCode code);
    }

    /**
     * When null, no Content-Type header is sent.
     */
    private String contentType;

    private void retainWorker(final String urlString, final String dataToSend,
                              final RetainerListener listener) {

        // Executing on a different thread than main.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpURLConnection conn;
                    BufferedReader in;

                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    if (contentType != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    // OutputStreamWriter with no charset encodes the body in the platform default
                    // charset.
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream())));
                    out.write(dataToSend);
                    // The buffered writers hold the body until flushed, so this must happen before
                    // getResponseCode sends the request.
                    out.flush();

                    Fetcher.HttpStatusCode statusCode = Fetcher.HttpStatusCode.valueOf(conn.getResponseCode());
                    if (statusCode == Fetcher.HttpStatusCode.STATUS_CODE_200) {

                        in = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())));
                        String finalString = "";
                        String lineString;

                        // Lines are joined without separators, so "a\nb" becomes "ab".
                        while((lineString = in.readLine()) != null) {
                            finalString = finalString + lineString;
                        }

                        in.close();
                        conn.disconnect();

                        if (listener != null) {
                            // An empty body is reported as null.
                            listener.onRetainResponse(finalString.length() > 0 ? finalString : null);
                        }

                    } else if (listener != null) {
                        listener.onRetainFailed(statusCode);
                    }

                } catch (IOException ex) {
                    // A malformed URL or any I/O failure, including while writing the body, ends
                    // up as CONNECTION_FAILED.
                    ex.printStackTrace();
                    if (listener != null) {
                        listener.onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                    }
                }
            }
        });
    }

    /**
     * The field is read on the worker thread when a request runs, so changing it affects requests
     * that have not started yet.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sends data to the specified URL with a POST request.
     *
     * @param urlString the URL to send data to.
     * @param dataToSend String with data to send.
     * @param listener the callback that will get the request response or errors.
     */
    public void retain(final String urlString, final String dataToSend, RetainerListener listener) {
        System.out.println("Retainer retaining URL: " + urlString);
        retainWorker(urlString, dataToSend, listener);
    }
}
