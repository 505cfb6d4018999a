package com.lormeren.analyticsbroker.trackers;

import java.util.Map;

/**
 * Contract each analytics backend implements. Callers pass region and value maps, and the keys in
 * those maps come from ABConstants.
 */
public interface AnalyticsTracker {

    /**
     * Name identifying this tracker among the others.
     */
    String getName();

    void trackSessionStart(String region, Map<String, Object> values);

    void trackSessionParameters(Map<String, Object> parameters);

    void trackSessionReset();

    void trackSessionBreak(String region, Map<String, Object> values);

    void trackRemoveKeySession(Map<String, Object> values);

    void trackResourceEvent(String region, Map<String, Object> values);

    void trackRevenueEvent(String region, Map<String, Object> values);

    void trackKeepAlive(String region);

    void trackScreen(String name);

    void trackDefaultEvent(String name, Map<String, Object> values);

    void trackAdRevenue(String name, Map<String, Object> values);

    void sendRevenueIap(String region, Map<String, ? extends Object> values);

    void sendRevenueSubscription(String region, Map<String, ? extends Object> values);

    void trackDeviceTokenReceived(String name, Map<String, Object> values);

    void trackPrivacyConfigLoadMetrics();

    void trackInitialConsentLoadMetrics();

    /**
     * Returns the deferred deep link this tracker received, if it has one.
     */
    String getDeferredDeeplink();

}
