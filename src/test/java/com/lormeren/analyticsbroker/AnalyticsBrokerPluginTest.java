/*
 * Drives the analytics plugin after a full engine start and checks what reaches Adjust and
 * Firebase by reading the lists those classes record into. start() first removes observers and
 * recorded calls left by earlier tests, then builds an activity and waits for the engine's
 * initialization-complete event, so every test begins with a live plugin and empty records. Tests
 * then post dispatcher events, move the activity between foreground and background, call act with
 * triggers, or change the analytics permission. The helpers at the end shape trigger data the way
 * the plugin reads it and look events up by Adjust token.
 */
package com.lormeren.analyticsbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lormeren.TestHelpers.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lormeren.TestHelpers;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.privacymanager.PermissionSource;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup;
import com.lormeren.appengine.triggers.Trigger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AnalyticsBroker as the app starts it: SuecaApplication registers the plugin, AppEngine sets it up with the
 * shipped configuration (assets/appengine_configuration.json) and the manifest's Adjust token.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerPluginTest {

    /**
     * Every type listed here loses all its observers in start(); a type missing from this list
     * would keep observers added by earlier tests' starts, so one posted event could then reach
     * several plugins.
     */
    private static final String[] OBSERVED = {"AdvertisingEvent_Click", "AdvertisingEvent_Impression",
            "AdvertisingEvent_ImpressionMiss", "AdvertisingEvent_RequestTimeout", "AdvertisingEvent_RewardedVideoStart",
            "AdvertisingEvent_RewardedVideoEnd", "AdvertisingEvent_RewardedVideoQuit", "AdvertisingEvent_RewardedVideoClick",
            "AppEngineEvent_RemoteAttributesAvailable", "AdvertisingEvent_AdRevenue"};

    /**
     * Built in start(); the session test pauses, stops, restarts and resumes it to move the app
     * between foreground and background.
     */
    private ActivityController<Activity> activity;

    @BeforeClass
    public static void noServer() throws Exception {
        TestHelpers.noServer();
    }

    @Before
    public void start() {
        // The dispatcher and the stand-ins outlive one test's application: drop what earlier starts left
        // (the plugins of earlier starts follow consent changes too, which leaves them silent here).
        for (String type : OBSERVED) {
            EventDispatcher.getInstance().removeObservers(type);
        }
        // These recorders are static, so without clearing them has(), event() and last() could
        // find calls made in earlier tests.
        Adjust.events.clear();
        Adjust.adRevenues.clear();
        Adjust.subscriptions.clear();
        // Every test reads Firebase through getInstance(null) and relies on it returning the same
        // shared recorder each time.
        FirebaseAnalytics.getInstance(null).eventNames.clear();
        FirebaseAnalytics.getInstance(null).eventParams.clear();

        final List<String> done = new ArrayList<>();
        // Registered before initialize() so the completion event cannot be posted before anyone
        // listens; idleUntil then runs until this list gets an entry.
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", event -> done.add(event.getType()));
        // setup() runs create, start and resume, so the app is already in the foreground when the
        // engine initializes.
        activity = Robolectric.buildActivity(Activity.class).setup();
        AppEngine.instance().initialize();
        idleUntil(() -> !done.isEmpty());
        // Failing here points at a broken start rather than at the first lookup a test makes.
        assertEquals(AppEngine.InitializationStatus.INITIALIZED, AppEngine.instance().getInitStatus());
    }

    @Test
    public void shippedConfigurationSetsUpBothTrackersAndAdEventsReachAdjust() {
        assertEquals("suecaadjust0", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        assertTrue(FirebaseAnalytics.getInstance(null).userProperties.containsKey("user_group"));
        // With each test's fresh preferences the first start is session 1 and no session time has
        // built up yet, so "sstart" carries a total of "0".
        assertEquals("0", event("sstart").callbackParameters.get("gzc_total_session_time"));
        assertEquals("1", Adjust.sessionCallbackParameters.get("gzcs_session_number"));

        Map<String, Object> impression = new HashMap<>();
        impression.put("ad_format", "interstitial");
        impression.put("ad_network", "applovin");
        // The lookups right after these posts rely on postEvent notifying observers before it
        // returns.
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_Impression", this, impression);
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_AdRevenue", this, revenue());

        // An impression becomes Adjust event "impint", with the network sent as a callback
        // parameter and the format as a partner parameter, both prefixed "gzc_"; Firebase gets
        // "ads_impression_" followed by the format.
        AdjustEvent event = event("impint");
        assertEquals("applovin", event.callbackParameters.get("gzc_ad_network"));
        assertEquals("interstitial", event.partnerParameters.get("gzc_ad_format"));
        assertTrue(event.callbackParameters.containsKey("gzc_event_counter"));
        assertEquals("ads_impression_interstitial", last(FirebaseAnalytics.getInstance(null).eventNames));
        // The revenue map carries no currency, yet "USD" is set; the BigDecimal 0.0123 arrives as
        // the double 0.0123, and networkName, adUnitId and placement fill network, unit and
        // placement.
        AdjustAdRevenue adRevenue = Adjust.adRevenues.get(0);
        assertEquals("applovin_max_sdk", adRevenue.source);
        assertEquals(0.0123, adRevenue.revenue, 0);
        assertEquals("USD", adRevenue.currency);
        assertEquals("AppLovin", adRevenue.adRevenueNetwork);
        assertEquals("unit-1", adRevenue.adRevenueUnit);
        assertEquals("game_end", adRevenue.adRevenuePlacement);
    }

    @Test
    public void sessionBreaksInTheBackgroundAndStartsAgainAfterTheTimeout() {
        // Going to the background sends "sbreak" with this session's time, the running total and
        // the session's start date.
        activity.pause().stop();
        AdjustEvent sessionBreak = event("sbreak");
        assertTrue(sessionBreak.callbackParameters.containsKey("gzc_session_time"));
        assertTrue(sessionBreak.callbackParameters.containsKey("gzc_total_session_time"));
        assertFalse(sessionBreak.callbackParameters.get("gzc_session_start_date_utc").isEmpty());

        // Cleared so the next check sees only what the quick return sends; coming back well inside
        // the timeout continues the session instead of sending "sstart".
        Adjust.events.clear();
        activity.restart().resume();
        assertFalse(has("sstart"));

        activity.pause().stop();
        // the break began 31 minutes ago; the shipped session_timeout is 30 minutes
        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 31 * 60_000));
        // The edit follows stop(), so it replaces the break time stored for this break, written as
        // "yyyy-MM-dd HH:mm:ss". Example: at 12:00 the stored stamp reads 11:29, a 31-minute gap
        // over the 30-minute timeout, so the resume starts session 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("br.com.analyticsbroker.prefs", Context.MODE_PRIVATE)
                .edit().putString("param_date_session_break", longAgo).commit();
        activity.restart().resume();
        assertTrue(has("sstart"));
        assertEquals("2", Adjust.sessionCallbackParameters.get("gzcs_session_number"));
    }

    @Test
    public void triggersAreTrackedByKind() {
        // Each act call below passes trigger data from data(), whose parameters sit under
        // "analyticsbroker"; the trigger's name and its event_type pick how they are tracked.
        AnalyticsBrokerPlugin plugin = plugin();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(null);

        // A plain user property is kept as an Adjust session partner parameter with the "gzcs_"
        // prefix; event_type "remove" drops it again, and "reset" empties the session callback
        // parameters, including the session number set at start.
        plugin.act(new Trigger("set_user_properties"), data("level", "5"));
        assertEquals("5", Adjust.sessionPartnerParameters.get("gzcs_level"));
        plugin.act(new Trigger("set_user_properties"), data("level", "5", "event_type", "remove"));
        assertFalse(Adjust.sessionPartnerParameters.containsKey("gzcs_level"));
        plugin.act(new Trigger("set_user_properties"), data("event_type", "reset"));
        assertTrue(Adjust.sessionCallbackParameters.isEmpty());

        // no token for the trigger: the Adjust app token stands in
        plugin.act(new Trigger("send_revenue_iap"), data("price", "4.99", "currency", "EUR", "order_id", "o-1"));
        AdjustEvent iap = event("suecaadjust0");
        assertEquals(4.99, iap.revenue, 0);
        assertEquals("EUR", iap.currency);
        assertEquals("o-1", iap.orderId);
        // The subscription price goes to Adjust in hundredths, so "4.99" gives 499; sales_region
        // travels as the partner parameter "salesRegion".
        plugin.act(new Trigger("send_revenue_subscription"), data("price", "4.99", "currency", "EUR", "sku", "vip",
                "purchase_token", "t-1", "sales_region", "PT"));
        assertEquals(499, Adjust.subscriptions.get(0).price);
        assertEquals("t-1", Adjust.subscriptions.get(0).purchaseToken);
        assertEquals("PT", Adjust.subscriptions.get(0).partnerParameters.get("salesRegion"));

        // event_type "resource" with item_type "coins" becomes Firebase "earn_virtual_currency",
        // with the item type as the currency name and the quantity kept as the string "5".
        plugin.act(new Trigger("coins_won"), data("event_type", "resource", "source_type", "reward", "item_type", "coins",
                "item_quantity", "5"));
        assertEquals("earn_virtual_currency", last(firebase.eventNames));
        assertEquals("coins", last(firebase.eventParams).getString("virtual_currency_name"));
        assertEquals("5", last(firebase.eventParams).getString("quantity"));
        // event_type "device_token_received" hands device_token_string to Adjust as the push
        // token.
        plugin.act(new Trigger("push_token"), data("event_type", "device_token_received", "device_token_string", "tk-1"));
        assertEquals("tk-1", Adjust.pushToken);

        // A trigger with analytics_event_name is logged to Firebase under that name with its other
        // parameters passed through, plus event_counter, the number of times this trigger has
        // fired: "1" here.
        plugin.act(new Trigger("menu_open"), data("analytics_event_name", "menu", "tab", "options"));
        assertEquals("menu", last(firebase.eventNames));
        assertEquals("options", last(firebase.eventParams).getString("tab"));
        assertEquals("1", last(firebase.eventParams).getString("event_counter"));
        // the count is kept under the trimmed trigger name
        plugin.act(new Trigger("menu_open "), data(null));
        assertEquals("2", last(firebase.eventParams).getString("event_counter"));

        // session_number is read from the top level of the data, not from under "analyticsbroker";
        // the Integer 7 is stored as "7", and the trigger is also logged to Firebase under its own
        // name. Map.of is immutable, hence the HashMap copy.
        plugin.act(new Trigger("session_number"), new HashMap<>(Map.of("session_number", 7)));
        assertEquals("7", Adjust.sessionCallbackParameters.get("gzcs_session_number"));
        assertEquals("session_number", last(firebase.eventNames));

        final List<Map<String, Object>> responses = new ArrayList<>();
        EventDispatcher.getInstance().addObserver("AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse",
                event -> responses.add(event.getAttributes()));
        // The deeplink reaches the listener in the Adjust configuration first; the check trigger,
        // given null data, then posts a response event whose "adjust" attribute holds the link as
        // a string, and the observer sees it before act returns.
        Adjust.config.onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse("sueca://table/7"));
        plugin.act(new Trigger("AnalyticsBroker_CheckDeferredDeeplink"), null);
        assertEquals("sueca://table/7", responses.get(0).get("adjust"));
    }

    @Test
    public void consentOnSafeOffGatesTheTrackers() {
        AnalyticsBrokerPlugin plugin = plugin();
        // session_time sits at the top level of the data, so the same map serves all three consent
        // states.
        Map<String, Object> breakData = new HashMap<>(Map.of("session_time", 5));

        // ON, as the shipped privacy configuration gives: custom events go through
        plugin.act(new Trigger("session_break"), breakData);
        assertTrue(has("sbreak"));

        // SAFE: custom events stop; ad revenue and the keep-alive go on
        consent(Permission.SAFE);
        plugin.act(new Trigger("session_break"), breakData);
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_AdRevenue", this, revenue());
        // Advancing the main looper 26 minutes runs whatever timed work the plugin scheduled;
        // under SAFE this yields at least one "kalive".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        assertFalse(has("sbreak"));
        assertTrue(has("kalive"));
        // consent() clears only Adjust.events, so this count is the one revenue posted above,
        // start() having emptied the list.
        assertEquals(1, Adjust.adRevenues.size());

        // OFF: no custom events and no keep-alive
        consent(Permission.OFF);
        plugin.act(new Trigger("session_break"), breakData);
        // consent() removed the earlier "kalive", so none found now means none was sent in these
        // 26 minutes under OFF.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        assertFalse(has("sbreak"));
        assertFalse(has("kalive"));

        // OFF when the plugin is set up: no tracker at all, not even for ad revenue
        Adjust.adRevenues.clear();
        AnalyticsBrokerPlugin setUpWhileOff = new AnalyticsBrokerPlugin();
        setUpWhileOff.setup(AppEngine.instance().getAppConfiguration());
        // notifyEvent is called directly instead of posting, so only the plugin set up under OFF
        // sees this revenue.
        setUpWhileOff.notifyEvent(new Event("AdvertisingEvent_AdRevenue", revenue()));
        assertTrue(Adjust.adRevenues.isEmpty());
        // PrivacyManager.INSTANCE lives on into later tests, so the permission goes back to ON,
        // the state the shipped configuration gives.
        consent(Permission.ON);
    }

    /**
     * Sets only the analytics permission and keeps the other two groups ON, then posts the
     * consent-change event so plugins re-read it; events are cleared afterwards so has() checks
     * that follow see only what is sent under the new state.
     */
    private void consent(Permission analytics) {
        PrivacyManager.INSTANCE.updatePermissions(new PermissionGroup(analytics, Permission.ON, Permission.ON, null),
                PermissionSource.USER_CONSENT);
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this);
        Adjust.events.clear();
    }

    /**
     * Ad revenue in the shape the plugin reads: a BigDecimal amount plus network, unit and
     * placement names, with no currency key.
     */
    private static Map<String, Object> revenue() {
        Map<String, Object> revenue = new HashMap<>();
        revenue.put("revenue", new BigDecimal("0.0123"));
        revenue.put("networkName", "AppLovin");
        revenue.put("adUnitId", "unit-1");
        revenue.put("placement", "game_end");
        return revenue;
    }

    /** Trigger data as the plugin reads it: its parameters under its identifier. */
    private static Map<String, Object> data(String... keysAndValues) {
        // data(null) reaches here as a null array and yields {"analyticsbroker": null}; otherwise
        // entries pair up, so data("level", "5") gives {"analyticsbroker": {"level": "5"}}, and an
        // odd count of arguments throws ArrayIndexOutOfBoundsException.
        Map<String, Object> parameters = null;
        if (keysAndValues != null) {
            parameters = new HashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                parameters.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("analyticsbroker", parameters);
        return data;
    }

    private static AnalyticsBrokerPlugin plugin() {
        // The cast throws ClassCastException if the identifier maps to another plugin type.
        return (AnalyticsBrokerPlugin) AppEngine.instance().getPluginWithIdentifier("analyticsbroker");
    }

    /**
     * True when any recorded event, null entries skipped, has this token.
     */
    private static boolean has(String token) {
        for (AdjustEvent event : Adjust.events) {
            if (event != null && token.equals(event.eventToken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the end so a token sent several times yields its newest event; the AssertionError
     * names the missing token in the test report.
     */
    private static AdjustEvent event(String token) {
        for (int i = Adjust.events.size() - 1; i >= 0; i--) {
            if (Adjust.events.get(i) != null && token.equals(Adjust.events.get(i).eventToken)) {
                return Adjust.events.get(i);
            }
        }
        throw new AssertionError("no Adjust event " + token);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the calling test.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
