// Stand-in for Google Analytics v4's logger (not served): keeps the level it is given.
package com.google.android.gms.analytics;

public class Logger {

    public int logLevel;

    /**
     * The level is only stored; this stub writes no log lines.
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }
}
