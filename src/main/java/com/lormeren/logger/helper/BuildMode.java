package com.lormeren.logger.helper;

/**
 * How the application was built, as ApplicationHelper.releaseMode reads it from the debuggable flag.
 */
public enum BuildMode {
    BUILD_MODE_UNKOWN,
    BUILD_MODE_DEBUG,
    BUILD_MODE_RELEASE
}
