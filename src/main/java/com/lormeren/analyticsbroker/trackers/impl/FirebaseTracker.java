/*
 * Sends analytics events to Firebase Analytics, using an instance bound once to the application
 * context that AppEngine supplies. Resource events are rewritten into earn_virtual_currency or
 * spend_virtual_currency events with renamed parameters. Default events may take their name from
 * an analytics_event_name parameter. Keep-alive calls log a keep_alive event that carries the
 * timestamp. The resource and default routes copy the caller's map before editing it and flatten
 * the values into string Bundle entries.
 */
package com.lormeren.analyticsbroker.trackers.impl;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormeren.analyticsbroker.ManagerUserGroup;
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FirebaseTracker implements AnalyticsTracker {

    private final Logger logger = Logger.getLogger("analyticsbroker", this.getClass().getName());
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * The user_group property is set only here, so a later change of group is not sent until a new
     * tracker is built; String.valueOf turns a null group into the text "null".
     */
    public FirebaseTracker() {
        final Context context = AppEngine.instance().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("user_group", String.valueOf(ManagerUserGroup.INSTANCE.getUserGroup()));
    }

    @Override
    public void trackRevenueEvent(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters
    ) { }

    @Override
    public void trackScreen(@NonNull String screenName) { }

    @Override
    public void trackRemoveKeySession(@NonNull Map<String, Object> parameters) { }

    @Override
    public void trackSessionBreak(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters
    ) { }

    @Override
    public void trackSessionReset() { }

    @Override
    public void trackSessionStart(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters
    ) { }

    @Override
    public void trackSessionParameters(@NonNull Map<String, Object> parameters) { }

    @Override
    public void trackResourceEvent(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters
    ) {
        // Works on a copy, so the removals and renames below leave the caller's map unchanged.
        final Map<String, Object> params = new HashMap<>(parameters);
        final String source_sink;
        final String type_category;

        // A source means currency was earned, otherwise it was spent
        if (params.containsKey("source_type")) {
            // When both source_type and sink_type are present, the source wins and the sink value
            // is dropped by the removals below.
            source_sink = (String) params.get("source_type");
            type_category = "earn_virtual_currency";
        } else {
            source_sink = (String) params.get("sink_type");
            type_category = "spend_virtual_currency";
        }

        final String virtual_currency_name = (String) params.get("item_type");
        final String itemId = (String) params.get("item_id");

        // item_quantity must be a numeric String: a missing key gives 0, text such as "abc" throws
        // NumberFormatException, and a non-String value throws ClassCastException.
        Integer quantity = 0;
        if (params.containsKey("item_quantity")) {
            quantity = Integer.valueOf((String) params.get("item_quantity"));
        }

        // For example, {source_type: "shop", item_type: "gold", item_quantity: "5"} becomes
        // earn_virtual_currency with virtual_currency_name=gold, quantity=5 and
        // item_category=shop; item_id is null, so it is skipped when the Bundle is filled.
        params.remove("analytics_event_name");
        params.remove("source_type");
        params.remove("sink_type");
        params.remove("item_type");
        params.remove("item_id");
        params.remove("item_quantity");

        params.put("virtual_currency_name", virtual_currency_name);
        params.put("quantity", quantity);
        params.put("item_category", source_sink);
        params.put("item_id", itemId);

        logger.verbose("Resource event: %s - parameters: %s", type_category, params);
        final Bundle bundle = new Bundle();

        for (final String key : params.keySet()) {
            final Object value = params.get(key);
            // Null values are left out and every other value becomes a string, so the Integer
            // quantity arrives as "5" rather than as a number.
            if (value != null) { bundle.putString(key, value.toString()); }
        }

        firebaseAnalytics.logEvent(type_category, bundle);
    }

    @Override
    public void trackDefaultEvent(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters
    ) {
        final Map<String, Object> params = new HashMap<>(parameters);

        // An analytics_event_name entry overrides the eventName argument and is removed, so it is
        // not also sent as a parameter.
        if (params.containsKey("analytics_event_name")) {
            eventName = (String) params.get("analytics_event_name");
            params.remove("analytics_event_name");
        }

        final Bundle bundle = new Bundle();
        for (final String key : params.keySet()) {
            // A null value here makes requireNonNull throw NullPointerException, so no event is
            // logged.
            bundle.putString(key, Objects.requireNonNull(params.get(key)).toString());
        }

        logger.verbose("Default Event: %s - parameters: %s", eventName, params);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void trackKeepAlive(@NonNull String timestamp) {
        // The event carries only the timestamp string exactly as given.
        Bundle bundle = new Bundle();
        bundle.putString("timestamp", timestamp);
        firebaseAnalytics.logEvent("keep_alive", bundle);
    }

    @Override
    public void trackPrivacyConfigLoadMetrics() { }

    @Override
    public void trackInitialConsentLoadMetrics() { }

    @Override
    public void sendRevenueIap(@NonNull String eventName, @NonNull Map<String, ?> parameters) { }

    @Override
    public void sendRevenueSubscription(@NonNull String eventName, @NonNull Map<String, ?> parameters) { }

    @Override
    public void trackDeviceTokenReceived(
            @NonNull String eventName,
            @NonNull Map<String, Object> parameters) { }

    @Override
    public void trackAdRevenue(@NonNull String eventName, @NonNull Map<String, Object> parameters) { }

    @Nullable @Override
    public String getDeferredDeeplink() { return null; }

    @NonNull @Override
    public String getName() { return "Firebase"; }
}
