/*
 * Declares the operations an analytics backend must support: session lifecycle, event and revenue
 * tracking, screen views, device tokens and two metrics calls without arguments, plus getters for
 * its name and a deferred deeplink.
 */
package com.lormeren.analyticsbroker.trackers;

import java.util.Map;

/**
 * Contract each analytics backend implements. Callers pass trigger names and value maps, and the keys in
 * those maps come from ABConstants.
 */
public interface AnalyticsTracker {

    String getName();

    void trackSessionStart(String trigger, Map<String, Object> values);

    void trackSessionParameters(Map<String, Object> parameters);

    void trackSessionReset();

    void trackSessionBreak(String trigger, Map<String, Object> values);

    void trackRemoveKeySession(Map<String, Object> values);

    void trackResourceEvent(String trigger, Map<String, Object> values);

    void trackRevenueEvent(String trigger, Map<String, Object> values);

    void trackKeepAlive(String timestamp);

    void trackScreen(String name);

    void trackDefaultEvent(String name, Map<String, Object> values);

    void trackAdRevenue(String name, Map<String, Object> values);

    /**
     * The wildcard value type lets callers pass, for example, a Map<String, String> here, which
     * the Map<String, Object> parameters of the other methods would reject.
     */
    void sendRevenueIap(String trigger, Map<String, ? extends Object> values);

    void sendRevenueSubscription(String trigger, Map<String, ? extends Object> values);

    void trackDeviceTokenReceived(String name, Map<String, Object> values);

    void trackPrivacyConfigLoadMetrics();

    void trackInitialConsentLoadMetrics();

    String getDeferredDeeplink();

}
