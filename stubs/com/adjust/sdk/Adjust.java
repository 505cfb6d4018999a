// Stand-in for the Adjust SDK 4.x (com.adjust.sdk, not served): no attribution server here. It records what it is
// given (config, events, ad revenues, subscriptions, session parameters) so that a run or a test can read it.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every call in public static fields and sends nothing, unlike the real SDK, which reports
 * to Adjust's servers; the lists grow for the whole process and the push token's context is
 * ignored.
 */
public class Adjust {

    public static AdjustConfig config;
    public static boolean resumed;
    public static String pushToken;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    public static final List<AdjustPlayStoreSubscription> subscriptions = new ArrayList<>();
    public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    public static final Map<String, String> sessionPartnerParameters = new LinkedHashMap<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        subscriptions.add(subscription);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static void addSessionPartnerParameter(String key, String value) {
        sessionPartnerParameters.put(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    public static void removeSessionPartnerParameter(String key) {
        sessionPartnerParameters.remove(key);
    }

    public static void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }

    public static void resetSessionPartnerParameters() {
        sessionPartnerParameters.clear();
    }
}
