package com.lormeren.logger.helper;

/**
 * How the app was built, from its debuggable flag; unknown until asked.
 */
public enum BuildMode {
    BUILD_MODE_UNKOWN, BUILD_MODE_DEBUG, BUILD_MODE_RELEASE
}
