/*
 * Fetches the application's attribute key/value list over HTTP and reports the outcome through the
 * event dispatcher, not through a return value. load() builds a GET URL from the environment host,
 * app identifier and app version, and runs it through UrlLoader. The callback parses the JSON
 * body; on a "SUCCESS_WITH_CONTENT" status it fills keyValuePairs and posts
 * "RemoteAttributesEvent_LoadSuccess", and every other outcome posts
 * "RemoteAttributesEvent_LoadFailure". Callers should read getKeyValuePairs only after the success
 * event.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.http.HttpMethod;
import com.lormeren.appengine.http.IRequestCallback;
import com.lormeren.appengine.http.Request;
import com.lormeren.appengine.http.Response;
import com.lormeren.appengine.http.UrlLoader;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal class used by {@link RemoteAttributes} class to download the application attributes from the
 * remote config service.
 */
class RemoteAttributesLoader {
    /**
     * The environment host is prepended before formatting; the first %s takes the app identifier
     * and the second the app version.
     */
    private static final String REMOTE_CONFIG_URL = "/galrelio-client-service/mobile/config/REMOTE_CONFIG/v1/%s?version=%s";
    /**
     * 12 * 1000 gives 12000, used for both the read and the connect timeout of the request.
     */
    private static final int READ_TIMEOUT = 12 * 1000;
    private static final int CONNECT_TIMEOUT = 12 * 1000;

    private Logger logger;
    /**
     * Stays null until a response with content is parsed; each such response replaces it with a
     * new map.
     */
    private Map<String, String> keyValuePairs = null;

    RemoteAttributesLoader() {
        logger = Logger.getLogger("AppEngine", getClass().getName());
    }

    void load() {
        String absoluteUrl = String.format(EnvironmentManager.remoteAttributesHost() + REMOTE_CONFIG_URL,
                ApplicationInfo.getInstance().getAppIdentifier(),
                ApplicationInfo.getInstance().getAppVersion());

        Request request = new Request(HttpMethod.GET, absoluteUrl);
        request.setConnectTimeout(CONNECT_TIMEOUT);
        request.setReadTimeout(READ_TIMEOUT);

        if (AppEngine.instance().getIsIntranet())
            logger.verbose("Loading request: %s", absoluteUrl);

        // Results reach RemoteAttributes only through the events posted inside this callback.
        new UrlLoader(request).execute(new IRequestCallback() {
            @Override
            public void onResponse(Response response) {
                // Any status other than 200 skips parsing and is reported as a failure.
                if (response.getHttpStatus() == HttpURLConnection.HTTP_OK) {
                    String strData = response.getBody();
                    try {
                        JSONObject jsonResponse = new JSONObject(strData);
                        // optJSONObject yields null when callStatus is absent or not an object, so
                        // that case fails without throwing.
                        JSONObject callStatus = jsonResponse.optJSONObject("callStatus");
                        if (callStatus == null) {
                            // Jsonobject does not contain a valid callStatus object!
                            if (AppEngine.instance().getIsIntranet())
                                logger.error("Received JSON has an unknown format!");
                            onLoadError();
                            return;
                        }

                        // getString throws when "status" is missing, which the catch below turns
                        // into a failure.
                        String callStatusProperty = callStatus.getString("status");
                        if ("SUCCESS_WITH_CONTENT".equals(callStatusProperty)) {
                            // Everything ok, we've loaded data from server
                            JSONArray array = jsonResponse.getJSONArray("data");

                            // Sized one above the entry count so the map starts with room for
                            // every entry.
                            keyValuePairs = new HashMap<String, String>(array.length() + 1);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject pair = array.getJSONObject(i);
                                // A repeated key keeps the last value. Keys are stored in upper
                                // case, the form RemoteAttributes looks them up in.
                                keyValuePairs.put(pair.getString("key").toUpperCase(), pair.getString("value"));
                            }

                            EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadSuccess", this);

                        } else if ("SUCCESS_WITHOUT_CONTENT".equals(callStatusProperty)) {
                            // callStatus is no error, but there is no data
                            if (AppEngine.instance().getIsIntranet())
                                logger.warn("Received JSON with empty content!");
                            // An empty result counts as a failure, so RemoteAttributes falls back
                            // to its saved or default attributes file.
                            onLoadError();

                        } else {
                            // Received a response with an ERROR status
                            if (AppEngine.instance().getIsIntranet())
                                logger.warn("Received a response with an ERROR status");
                            onLoadError();
                        }
                    } catch (Exception e) {
                        if (AppEngine.instance().getIsIntranet()) {
                            logger.error(e, "Error interpreting loaded data as JSON content");
                            logger.error("Received data as string: %s", strData);
                        }
                        onLoadError();
                    }
                } else {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.error("Error requesting RemoteAttributes url. HttpStatus: "
                                + response.getHttpStatus());
                    }
                    onLoadError();
                }
            }
        });
    }

    Map<String, String> getKeyValuePairs() {
        // Returns the loader's own map, which RemoteAttributes then saves and queries directly.
        return keyValuePairs;
    }

    /**
     * The only place the failure event is posted; every error path above calls it.
     */
    private void onLoadError() {
        EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadFailure", this);
    }
}
