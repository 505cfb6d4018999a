// Stand-in for the Adjust SDK 4.x log levels (not served).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}
