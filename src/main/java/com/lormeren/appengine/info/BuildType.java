package com.lormeren.appengine.info;

/**
 * Application's current build type.
*/
public enum BuildType {
	/**
	 * Never set by ApplicationInfo, which chooses only DEBUG or RELEASE.
	 */
	UNKOWN, /* Build type Unknown, can't be read */
	DEBUG,
	RELEASE
}
