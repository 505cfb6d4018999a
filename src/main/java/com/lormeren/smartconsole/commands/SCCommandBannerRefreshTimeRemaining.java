/*
 * Carries one number, the banner's refresh time remaining, tagged BANNER_REFRESH_TIME_REMAINING.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandBannerRefreshTimeRemaining extends SCCommand {
    public SCCommandBannerRefreshTimeRemaining() {
        super();
        setCommandType(SCCommandType.BANNER_REFRESH_TIME_REMAINING);
    }
    public SCCommandBannerRefreshTimeRemaining(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.BANNER_REFRESH_TIME_REMAINING);
    }
    public SCCommandBannerRefreshTimeRemaining(SCCommand original) { super(original); }
    /**
     * The setter boxes the double as a Double and Gson parses JSON numbers into Double, so the
     * cast holds either way; a missing key unboxes null and throws NullPointerException.
     */
    public double getRefreshTimeRemaining() { return (Double) getValue("refresh_time_remaining"); }
    public void setRefreshTimeRemaining(double timeRemaining) { setValue("refresh_time_remaining", timeRemaining); }
}
