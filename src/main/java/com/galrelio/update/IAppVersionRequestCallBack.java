package com.galrelio.update;

/**
 * Gets the version service's answer; null when the request failed or brought no content.
 */
public interface IAppVersionRequestCallBack {
	/**
	 * Implementations must accept null.
	 */
	void onLatestVersionReceived(AppUpdateVersion version);
}
