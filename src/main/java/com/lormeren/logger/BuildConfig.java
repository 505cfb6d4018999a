package com.lormeren.logger;

/**
 * Build constants of the logger library (the build of this tree generates none), read by LoggerInformationHelper.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lormeren.logger";
    public static final String VERSION_NAME = "1.0.0";
}
