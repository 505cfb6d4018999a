/*
 * Fetches the latest version configuration from the version service and reports it through a
 * callback. The callback gets the parsed AppUpdateVersion only when the reply's callStatus.status
 * is SUCCESS_WITH_CONTENT. In every other case (bad JSON, another status, an empty response or a
 * failed fetch) it gets null.
 */
package com.galrelio.update;

import com.lormeren.currency.http.Fetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRequest {
	/**
	 * The version service's address, a setting that points at this machine.
	 */
	public static String versionServiceHost = "http://127.0.0.1:8080";
	/**
	 * The three placeholders take the host, the app identifier and the app version, which is sent
	 * as a query parameter.
	 */
	private static final String URL_LATEST_ANDROID_VERSION = "%s/version-service/mobile/config/MOBILE_VERSIONING/v1/%s?version=%s";
	
	public static void getLatestAppVersion(final IAppVersionRequestCallBack onReceiveCallBack) {
		Fetcher fetcher = new Fetcher();
		fetcher.fetch(String.format(URL_LATEST_ANDROID_VERSION, versionServiceHost, "SUECA_RIVA_ANDROID", "1.5.3"), new Fetcher.FetcherListener() {
			
			@Override
			public void onFetchResponse(String content) {
				if (content != null) {
					try {
						// The whole reply is wrapped, so the version fields are read from its top
						// level, next to callStatus.
						final AppUpdateVersion version = new AppUpdateVersion(new JSONObject(content));
						JSONObject callStatus = version.getJson().getJSONObject("callStatus");
						if (callStatus.getString("status").equals("SUCCESS_WITH_CONTENT")) {
							if (onReceiveCallBack != null) onReceiveCallBack.onLatestVersionReceived(version);
						} else {
							if (onReceiveCallBack != null) onReceiveCallBack.onLatestVersionReceived(null);
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						if (onReceiveCallBack != null) onReceiveCallBack.onLatestVersionReceived(null);
					}
					
				} else {
					// A null body is treated as a connection failure, so the callback still
					// receives null.
					onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}
			
			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
				if (onReceiveCallBack != null) onReceiveCallBack.onLatestVersionReceived(null);
			}
		});
	}
	
}
