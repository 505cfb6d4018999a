/*
 * Performs one HTTP request per instance and hands the result back through a callback. execute
 * stores the callback and starts a thread. That thread submits this object, as a Callable, to a
 * single-thread executor and waits up to timeoutInSec seconds for it. call opens the connection,
 * sets timeouts and headers, writes any POST body, and fills a Response with body, status and
 * headers. Failures do not reach the callback as exceptions: an IOException inside call, a
 * timeout, or any other exception from the task becomes a ResponseError on the Response passed to
 * onResponse. The public hasDataEncrypted flag must be set before the task runs for the body to be
 * decrypted.
 */
package com.lormeren.appengine.http;

import android.text.TextUtils;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.EnvironmentManager;
import com.lormeren.appengine.configuration.IAGCipher;
import com.lormeren.appengine.http.streamreader.StreamReaderFactory;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Class used for new requests.
 */
public class UrlLoader implements Callable<Response> {

    // this flag indicate this data would encrypted
    public boolean hasDataEncrypted;

    /**
     * Default Configs headers
     */
    private static final String X_GZ_APP_IDENTIFIER = "X-GZ-APP-IDENTIFIER";
    /**
     * Header names sent by writeDefaultHeaders; a custom header with the same name, set later,
     * replaces the value.
     */
    private static final String X_GZ_PLATFORM = "X-GZ-PLATFORM";
    private static final String X_GZ_DEVICE_MODEL = "X-GZ-DEVICE-MODEL";
    private static final String X_GZ_OS_VERSION = "X-GZ-OS-VERSION";
    private static final String X_GZ_APP_VERSION = "X-GZ-APP-VERSION";
    private static final String X_GZ_APP_BUILD = "X-GZ-APP-BUILD";
    private static final String X_GZ_APPENGINE_PLUGINS = "X-GZ-APPENGINE-PLUGINS";
    private static final String X_GZ_APPENGINE_VERSION = "X-GZ-APPENGINE-VERSION";

    /**
     * Only used as a prefix in the unsupported-method warning in call.
     */
    private static final String TAG = "UrlLoader";
    private Logger logger = Logger.getLogger("AppEngine", getClass().getName());

    /**
     * Whole seconds that doRequest waits for call to finish; the two-argument constructor replaces
     * the derived value.
     */
    private Integer timeoutInSec;
    /**
     * Set by execute before the worker thread starts, so doRequest has a callback to invoke.
     */
    private IRequestCallback requestCallback;
    /**
     * Built once in the constructor; each execute runs it on a new thread.
     */
    private Runnable runnable;
    private Request request = null;

    public UrlLoader(final Request request) {
        this.request = request;
        // Request timeouts are in milliseconds; they are summed and then truncated to whole
        // seconds. Connect 5000 plus read 10000 gives 15, while 300 plus 500 gives 0.
        this.timeoutInSec =  (request.getReadTimeout() + request.getConnectTimeout()) / 1000;
        runnable = new Runnable() {
            public void run() {
                // A new single-thread executor per run, so each request gets its own worker thread
                // running call.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                FutureTask<Response> futureTask = new FutureTask<>(UrlLoader.this);
                executor.execute(futureTask);
                // shutdown lets the worker thread exit once call returns; it does not stop the
                // task already submitted.
                executor.shutdown();
                doRequest(executor, futureTask);
            }

            // Runs on the thread started by execute, so onResponse is invoked on that thread, not
            // on the caller's.
            private void doRequest(ExecutorService executor, FutureTask<Response> futureTask) {
                Response response = new Response();
                try {
                    // Starting from an empty Response means the error branches below report body
                    // null, status -1 and no headers.
                    response = futureTask.get(timeoutInSec, TimeUnit.SECONDS);
                } catch (final TimeoutException e) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.error("Request timeout - %s [url: %s]", e.getMessage(), request.getUrl());
                    }

                    // Interrupts the worker so a slow call can stop; any Response it might still
                    // build is discarded.
                    futureTask.cancel(true);
                    executor.shutdown();

                    response.setError(new Response.ResponseError(Response.ResponseErrorStatus.TIMEOUT, e.getMessage()));
                } catch (final Exception e) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.error("Error loading configuration - %s [url: %s]", e.getMessage(), request.getUrl());
                    }

                    // Reached when call throws something other than an IOException (wrapped in an
                    // ExecutionException), for example a ClassCastException from a non-HTTP URL,
                    // or when this thread is interrupted while waiting.
                    response.setError(new Response.ResponseError(Response.ResponseErrorStatus.GENERIC_ERROR,
                            e.getMessage()));
                }
                // Called once per run, whether the request succeeded, timed out or failed.
                requestCallback.onResponse(response);
            }
        };
    }

    /**
     * The timeout here is in seconds, unlike the millisecond values on the Request. The value
     * derived by the first constructor is computed first and then overwritten.
     */
    public UrlLoader(final Request request, Integer timeout) {
        this(request);
        this.timeoutInSec = timeout;
    }

    /**
     * Returns immediately. Each call starts another thread and sends the request again, and the
     * callback field holds only the most recent callback.
     */
    public void execute(IRequestCallback callback) {
        this.requestCallback = callback;
        Thread th = new Thread(runnable);
        th.start();
    }

    /**
     * Can be run directly to get a Response synchronously. Only IOException is turned into an
     * error here; other exceptions propagate to the caller or to the FutureTask.
     */
    public Response call() throws Exception {
        Response response = new Response();
        OutputStreamWriter writeRequest;
        HttpURLConnection connection;

        try {

            if (AppEngine.instance().getIsIntranet()) {
                logger.verbose("Loading url: %s", request.getUrl());
            }

            String url = request.getUrl();

            // On development environment we want to forgive SSL certificates
            // This is the peace of code responsible to set this.

            SSLSocketFactory developmentSocketFactory = null;
            HostnameVerifier developmentHostnameVerifier = null;

            if (EnvironmentManager.currentEnvironment().equals(EnvironmentManager.Environment.EnvironmentDevelopment)) {

                // Create a trust manager that does not validate certificate chains
                final TrustManager[] trustAllCerts = new TrustManager[]{
                        new X509TrustManager() {
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                return new java.security.cert.X509Certificate[]{};
                            }

                            public void checkClientTrusted(X509Certificate[] chain,
                                                           String authType) {
                            }

                            public void checkServerTrusted(X509Certificate[] chain,
                                                           String authType) {
                            }
                        }
                };

                // Prepare the all-trusting trust manager for this request's connection
                try {
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustAllCerts, new SecureRandom());
                    // Create an ssl socket factory with our all-trusting manager
                    developmentSocketFactory = sslContext.getSocketFactory();
                    developmentHostnameVerifier = new HostnameVerifier() {
                        public boolean verify(String s, SSLSession sslSession) {
                            return true;
                        }
                    };
                } catch (Exception e) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.error(e, "HTTP SSL DUMMY CONNECTION FAILED: %s", e.getMessage());
                    }
                }
            }

            // openConnection does not connect yet, so the timeouts and headers set below still
            // apply before the first network access.
            connection = generateUrlConnection(url);

            if (developmentSocketFactory != null && connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setSSLSocketFactory(developmentSocketFactory);
                httpsConnection.setHostnameVerifier(developmentHostnameVerifier);
            }

            // Configure connection timeouts

            configTimeouts(request, connection);

            // Write default headers
            writeDefaultHeaders(connection);

            // Write custom headers
            writeCustomHeaders(connection);

            HttpMethod httpMethod = request.getHttpMethod();

            // All headers are set before any body is written, because HttpURLConnection rejects
            // request properties once getOutputStream has connected.
            switch (httpMethod) {
                case POST:
                    // Form data takes precedence: when both form data and a body string are
                    // present, only the form is sent.
                    if (request.getFormData().size() > 0) {
                        //send form
                        String data = writeFormParams(request.getFormData());
                        writeRequest = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                        writeRequest.write(data);
                        // Flushing pushes the encoded bytes into the connection's stream before
                        // the response is read below.
                        writeRequest.flush();
                    } else if (!TextUtils.isEmpty(request.getBodyData())) {
                        // set properties
                        connection.setRequestProperty("Accept", "application/json");
                        // These are set after the custom headers, so they replace any Accept or
                        // Content-Type the caller supplied.
                        connection.setRequestProperty("Content-Type", "application/json");

                        //send json
                        writeRequest = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                        writeRequest.write(request.getBodyData());
                        writeRequest.flush();
                    } else {
                        if (AppEngine.instance().getIsIntranet()) {
                            // The POST still goes out, just with an empty body.
                            logger.info("Your POST request is sending without body or form data!");
                        }
                    }
                    break;
                case GET:
                    break;
                default:
                    // Only logs; the request proceeds with no body, like GET.
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.warn(TAG + ": " + String.format("Http method %s not implemented!",
                                httpMethod.toString()));
                    }
                    break;
            }
            // Reading the body sends the request and waits for the reply; status and headers are
            // then read from the same completed connection.
            writeResponseBody(response, connection);
            writeHttpStatus(response, connection);
            writeResponseHeaders(response, connection);
        } catch (IOException e) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.error(e, e.getMessage());
            }
            // Any IOException above, including a malformed URL or a missing app key in
            // writeResponseBody, yields GENERIC_ERROR along with whatever fields were already
            // filled.
            response.setError(new Response.ResponseError(Response.ResponseErrorStatus.GENERIC_ERROR, e.getMessage()));
        }
        return response;
    }

    /**
     * Config connection timeouts.
     */
    private void configTimeouts(Request request, HttpURLConnection connection) {
        // A null timeout leaves the connection's default in place. Otherwise one second is added,
        // so 5000 ms becomes 6000 ms.
        Integer connectTimeout = request.getConnectTimeout();
        if (connectTimeout != null)
            connection.setConnectTimeout(connectTimeout + 1000);
        Integer readTimeout = request.getReadTimeout();
        if (readTimeout != null)
            connection.setReadTimeout(readTimeout + 1000);
    }

    /**
     * Write default headers to request.
     */
    private void writeDefaultHeaders(HttpURLConnection connection) {
        ApplicationInfo appInfo = ApplicationInfo.getInstance();
        connection.setRequestProperty(X_GZ_APP_IDENTIFIER, appInfo.getAppIdentifier());
        connection.setRequestProperty(X_GZ_PLATFORM, "ANDROID");
        connection.setRequestProperty(X_GZ_DEVICE_MODEL, appInfo.getDeviceModel());
        connection.setRequestProperty(X_GZ_OS_VERSION, String.valueOf(appInfo.getAndroidApiVersion()));
        connection.setRequestProperty(X_GZ_APP_VERSION, appInfo.getAppVersion());
        connection.setRequestProperty(X_GZ_APP_BUILD, String.valueOf(appInfo.getAppVersionCode()));

        // Plugins are joined as key:value pairs separated by semicolons, in map iteration order;
        // {a=1, b=2} gives "a:1;b:2". With no plugins the header is sent empty.
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> registeredPlugins = appInfo.getRegisteredPlugins();
        for (String key : registeredPlugins.keySet()) {
            String item = key + ":" + registeredPlugins.get(key);
            if (stringBuilder.length() == 0)
                stringBuilder.append(item);
            else {
                stringBuilder.append(";");
                stringBuilder.append(item);
            }
        }
        connection.setRequestProperty(X_GZ_APPENGINE_PLUGINS, stringBuilder.toString());
        connection.setRequestProperty(X_GZ_APPENGINE_VERSION, appInfo.getAppEngineVersion());
    }

    /**
     * Write custom headers to request.
     */
    private void writeCustomHeaders(HttpURLConnection connection) {
        // Custom headers are applied after the defaults, and setRequestProperty replaces earlier
        // values, so a request header with a default header's name wins.
        Iterator<String> iter = request.getHeaders().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            connection.setRequestProperty(key, request.getHeaders().get(key));
        }
    }

    /**
     * Write form params for POST request.
     */
    private String writeFormParams(Map<String, String> parameters) throws UnsupportedEncodingException {
        // Keys and values are URL-encoded as UTF-8 and the pairs are joined by &, so {q="a b",
        // n="1"} becomes "q=a+b&n=1" in map order. An empty map gives "", but call only uses this
        // when the map is non-empty.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> iter = parameters.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(parameters.get(key), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Return a configurated url connection.
     */

    private HttpURLConnection generateUrlConnection(String urlRequest) throws IOException {
        URL url;
        // A malformed URL throws MalformedURLException, an IOException, which call turns into
        // GENERIC_ERROR.
        url = new URL(urlRequest);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // name() yields "GET" or "POST", the exact strings setRequestMethod expects.
        connection.setRequestMethod(request.getHttpMethod().name());
        if (HttpMethod.POST.equals(request.getHttpMethod())) {
            // Without doOutput, the getOutputStream calls in call's POST branch would fail.
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * Write the response body on Response object.
     */
    private void writeResponseBody(Response response, HttpURLConnection connection) throws IOException {
        String body = readResponseBody(connection);
        // Decryption uses the app key and an IV made of the identifier, "_" and the version,
        // encoded in the platform default charset.
        if (hasDataEncrypted) {
            // decrypt data
            byte[] key = ApplicationInfo.getInstance().getAppKey();
            if (key == null || key.length == 0) {
                // A missing or empty key fails the whole request through call's IOException
                // handling.
                throw new IOException("Cannot find the application key. Please setup the application key in your app client");
            }
            byte[] iv = (ApplicationInfo.getInstance().getAppIdentifier() + "_" + ApplicationInfo.getInstance().getAppVersion()).getBytes(Charset.defaultCharset());
            try {
                body = IAGCipher.decrypt(key, iv, body);
            } catch (Exception ex) {
                // A decryption failure does not fail the request; the Response just gets a null
                // body.
                body = null;
            }
        }
        response.setBody(body);
    }

    /**
     * Write the http status on Response object.
     */
    private void writeHttpStatus(Response response, HttpURLConnection connection) throws IOException {
        // Read after the body, so it comes from the already completed response.
        response.setHttpStatus(connection.getResponseCode());
    }

    /**
     * Write headers response on Response object.
     */
    private void writeResponseHeaders(Response response, HttpURLConnection connection) {
        // Each header's values are concatenated with no separator, so ["a","b"] becomes "ab". The
        // status line may appear under a null key, which HashMap accepts.
        Map<String, List<String>> headers = connection.getHeaderFields();
        Map<String, String> headersResponse = new HashMap<>(headers.size());
        Iterator<String> iterator = headers.keySet().iterator();
        while (iterator.hasNext()) {
            String headerName = iterator.next();
            headersResponse.put(headerName, TextUtils.join("", headers.get(headerName)));
        }
        response.setHeaders(headersResponse);
    }

    /**
     * Read response body from connection.
     */
    private String readResponseBody(HttpURLConnection connection) throws IOException {
        // An IOException while obtaining the stream is not caught here and fails the request,
        // whereas one during reading yields an empty body.
        InputStream inputStream = StreamReaderFactory.create(connection).read();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Copies one byte at a time until -1 marks the end of the stream.
            for (int data = inputStream.read(); data != -1; data = inputStream.read())
                byteArrayOutputStream.write(data);
            inputStream.close();
            // toString decodes the collected bytes with the platform default charset.
            return byteArrayOutputStream.toString();
        } catch (IOException e) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.error(e, e.getMessage());
            }
            // A read failure yields "" rather than an error, so the Response still gets its status
            // and headers.
            return "";
        }
    }
}
