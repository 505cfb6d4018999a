package com.lormeren.currency.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The basic web data fetcher.
 *
 * Performs only GET requests.
 */
public class Fetcher {

    /**
     * Define callback for receiving requests responses.
     */
    public interface FetcherListener {
        /**
         * Callback for data got from request.
         *
         * @param response the parsed response.
         */
        void onFetchResponse(String response);

        /**
         * Callback for when request failed, either with a non-200 HTTP status or a connection failure.
         *
         * @param code the resulting status code.
         */
        void onFetchFailed(HttpStatusCode code);
    }

    /**
     * Helper enum for handling HTTP status codes.
     */
    public enum HttpStatusCode {
        STATUS_CODE_UNKNOWN,
        STATUS_CODE_200,
        STATUS_CODE_400,
        STATUS_CODE_500,
        CONNECTION_FAILED;

        /**
         * Gets the enum value from the raw integer code.
         *
         * @param rawValue the raw integer code.
         * @return corresponding enum value.
         */
        public static HttpStatusCode valueOf(int rawValue) {
            HttpStatusCode value;

            switch (rawValue) {
                case 200:
                    value = STATUS_CODE_200;
                    break;
                case 400:
                    value = STATUS_CODE_400;
                    break;
                case 500:
                    value = STATUS_CODE_500;
                    break;
                default:
                    value = STATUS_CODE_UNKNOWN;
            }

            return value;
        }

        /**
         * Gets the raw integer code from the enum value.
         *
         * @return the raw integer code.
         */
        public int rawValue() {
            int value;

            switch (this) {
                case STATUS_CODE_200:
                    value = 200;
                    break;
                case STATUS_CODE_400:
                    value = 400;
                    break;
                case STATUS_CODE_500:
                    value = 500;
                    break;
                default:
                    value = -1;
            }

            return value;
        }
    }

    /**
     * Runs on a background executor, so listener callbacks arrive off the main thread.
     */
    private void fetchWorker(final String urlString, final FetcherListener listener) {

        // Executing on a different thread than main.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpURLConnection conn;
                    BufferedReader in;

                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    // Only 200 reads the body. Any other code, including other 2xx codes, goes to
                    // onFetchFailed.
                    HttpStatusCode statusCode = HttpStatusCode.valueOf(conn.getResponseCode());
                    if (statusCode == HttpStatusCode.STATUS_CODE_200) {

                        in = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())));
                        String finalString = "";
                        String lineString;

                        // readLine strips line terminators, so lines are joined with no separator:
                        // a body of "a\nb" becomes "ab".
                        while((lineString = in.readLine()) != null) {
                            finalString = finalString + lineString;
                        }

                        in.close();
                        conn.disconnect();

                        if (listener != null) {
                            // An empty body is reported as null, not as an empty string.
                            listener.onFetchResponse(finalString.length() > 0 ? finalString : null);
                        }

                    } else if (listener != null) {
                        listener.onFetchFailed(statusCode);
                    }

                } catch (IOException ex) {
                    // A malformed URL is also an IOException, so it is reported as
                    // CONNECTION_FAILED, the same as a network error.
                    ex.printStackTrace();
                    if (listener != null) {
                        listener.onFetchFailed(HttpStatusCode.CONNECTION_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Fetches data from the specified URL and parses the response as a String.
     *
     * @param urlString the URL to fetch data from.
     * @param listener the callback that will get the request response or errors.
     */
    public void fetch(final String urlString, FetcherListener listener) {
        System.out.println("Fetcher fetching URL: " + urlString);
        fetchWorker(urlString, listener);
    }
}
