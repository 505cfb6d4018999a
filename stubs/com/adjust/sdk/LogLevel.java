// Stand-in for the Adjust SDK's log levels (not served), only the one the mobile tracker uses.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
