package com.lormeren.analyticsbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AnalyticsBroker as the app starts it: SuecaApplication registers the plugin, AppEngine sets it up with the
 * shipped configuration (assets/appengine_configuration.json) and the manifest's Adjust token.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerPluginTest {

    private static final String[] OBSERVED = {"AdvertisingEvent_Click", "AdvertisingEvent_Impression",
            "AdvertisingEvent_ImpressionMiss", "AdvertisingEvent_RequestTimeout", "AdvertisingEvent_RewardedVideoStart",
            "AdvertisingEvent_RewardedVideoEnd", "AdvertisingEvent_RewardedVideoQuit", "AdvertisingEvent_RewardedVideoClick",
            "AppEngineEvent_RemoteAttributesAvailable", "PrivacyEvent_ConsentChanged", "AdvertisingEvent_AdRevenue"};

    private ActivityController<Activity> activity;

    @BeforeClass
    public static void noServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("appengine.server.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Before
    public void start() {
        // The dispatcher and the stand-ins outlive one test's application: drop what earlier starts left.
        for (String type : OBSERVED) {
            EventDispatcher.getInstance().removeObservers(type);
        }
        Adjust.events.clear();
        Adjust.adRevenues.clear();
        FirebaseAnalytics.getInstance(null).eventNames.clear();
        FirebaseAnalytics.getInstance(null).eventParams.clear();

        final List<String> done = new ArrayList<>();
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", event -> done.add(event.getType()));
        activity = Robolectric.buildActivity(Activity.class).setup();
        AppEngine.instance().initialize();
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertEquals(AppEngine.InitializationStatus.INITIALIZED, AppEngine.instance().getInitStatus());
    }

    @Test
    public void shippedConfigurationSetsUpBothTrackersAndAdEventsReachAdjust() {
        assertEquals("suecaadjust0", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        assertTrue(FirebaseAnalytics.getInstance(null).userProperties.containsKey("user_group"));
        assertEquals("0", event("sstart").callbackParameters.get("gzc_total_session_time"));
        assertEquals("1", Adjust.sessionCallbackParameters.get("gzcs_session_number"));

        Map<String, Object> impression = new HashMap<>();
        impression.put("ad_format", "interstitial");
        impression.put("ad_network", "applovin");
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_Impression", this, impression);
        Map<String, Object> revenue = new HashMap<>();
        revenue.put("revenue", new BigDecimal("0.0123"));
        revenue.put("networkName", "AppLovin");
        revenue.put("adUnitId", "unit-1");
        revenue.put("placement", "game_end");
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_AdRevenue", this, revenue);

        AdjustEvent event = event("impint");
        assertEquals("applovin", event.callbackParameters.get("gzc_ad_network"));
        assertEquals("interstitial", event.partnerParameters.get("gzc_ad_format"));
        assertTrue(event.callbackParameters.containsKey("gzc_event_counter"));
        assertEquals("ads_impression_interstitial", last(FirebaseAnalytics.getInstance(null).eventNames));
        AdjustAdRevenue adRevenue = Adjust.adRevenues.get(0);
        assertEquals("applovin_max_sdk", adRevenue.source);
        assertEquals(0.0123, adRevenue.revenue, 0);
        assertEquals("USD", adRevenue.currency);
        assertEquals("AppLovin", adRevenue.adRevenueNetwork);
        assertEquals("unit-1", adRevenue.adRevenueUnit);
        assertEquals("game_end", adRevenue.adRevenuePlacement);
    }

    private static AdjustEvent event(String token) {
        for (int i = Adjust.events.size() - 1; i >= 0; i--) {
            if (Adjust.events.get(i).eventToken.equals(token)) {
                return Adjust.events.get(i);
            }
        }
        throw new AssertionError("no Adjust event " + token);
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
