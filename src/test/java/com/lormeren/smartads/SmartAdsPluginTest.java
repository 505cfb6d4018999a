/*
 * Before each test the code resets AdTypeManager, builds an activity whose content view is a
 * RelativeLayout with the app's ad_container id, and waits for AppEngine to finish initializing;
 * the tests then fire SmartAds_Initialize and check the result. Observers for every type in
 * OBSERVED append to the instance's events list, and last() returns the newest event of a type.
 * One MockWebServer serves the whole class. served is static and volatile because the dispatcher
 * reads it on the server's own thread while tests write it. Asynchronous steps are awaited with
 * idleUntil on a condition.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lormeren.TestHelpers.idleUntil;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.Singletons;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * SmartAds as the app runs it: SuecaApplication registers the plugin, AppEngine sets it up with the shipped
 * configuration (assets/appengine_configuration.json) and its triggers drive the AppLovin MAX stand-in. The ads
 * service at the setting answers the configuration request with {@link #served}: garbage unless a test serves an
 * encrypted configuration, so the configuration comes from the cache or from res/raw.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartAdsPluginTest {

    /**
     * Only these event types are recorded in events, and start replaces their observers before
     * each test.
     */
    private static final String[] OBSERVED = {"SmartAdsEvent_SmartAdsInitialized", "SmartAdsEvent_WillPresentAd",
            "SmartAdsEvent_OnAdPresentation", "SmartAdsEvent_OnAdPresentationFinished", "AdvertisingEvent_Impression",
            "SmartAdsEvent_RewardedVideoAvailability"};

    private static final MockWebServer server = new MockWebServer();
    private static volatile String served;

    private final List<Event> events = new ArrayList<>();
    private RelativeLayout adContainer;

    @BeforeClass
    public static void adsService() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the SmartAds configuration path gets a 200 with served as its body; any
                // other request gets 404.
                return request.getPath().startsWith("/client-service/mobile/config/banner/v5/sueca")
                        ? new MockResponse().setBody(served) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("appengine.server.host", server.url("").toString().replaceAll("/$", ""));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void start() throws Exception {
        // Reset before initialization so that an encrypted body written by an earlier test is
        // never served to this one.
        served = "not an encrypted configuration";
        Singletons.reset(AdTypeManager.class);
        for (String type : OBSERVED) {
            // Removing first keeps one observer per type, so events go only to this instance's
            // list and are not added twice.
            EventDispatcher.getInstance().removeObservers(type);
            EventDispatcher.getInstance().addObserver(type, events::add);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContainer = new RelativeLayout(activity);
        adContainer.setId(com.dornevex.sueca.R.id.ad_container);
        activity.setContentView(adContainer);

        List<String> done = new ArrayList<>();
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", event -> done.add(event.getType()));
        AppEngine.instance().initialize();
        // Continues only once AppEngineEvent_InitializationComplete has arrived, so the SmartAds
        // triggers in the tests run on an initialized engine.
        idleUntil(() -> !done.isEmpty());
    }

    @Test
    public void servedConfigurationIsDecryptedUsedAndCached() throws Exception {
        ApplicationInfo info = ApplicationInfo.getInstance();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are each exactly 16 bytes, because Arrays.copyOf cuts longer input and pads
        // shorter input with zero bytes. For an identifier "com.app" and version "1.0", the IV
        // source "com.app_1.0" is 11 bytes followed by 5 zero bytes. The 16-byte key gives
        // AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(info.getAppKey(), 16), "AES"), new IvParameterSpec(
                Arrays.copyOf((info.getAppIdentifier() + "_" + info.getAppVersion()).getBytes(StandardCharsets.UTF_8), 16)));
        // The served body is the standard Base64 text of the encrypted JSON for version 42 with ad
        // unit served_unit.
        served = Base64.getEncoder().encodeToString(cipher.doFinal(fullscreenOnly(42, "served_unit", 0).getBytes(StandardCharsets.UTF_8)));

        initializeSmartAds();

        AdTypeManager manager = AdTypeManager.Companion.getInstance();
        // Version 42 appears only in the served JSON, so the decrypted answer was the one used.
        assertEquals(42, (int) manager.getGlobalAttributesModel().getConfigVersion());
        idleUntil(() -> manager.getInterstitialAdController().getNetWorkPlacement("GLOBAL") != null);
        assertEquals("served_unit", manager.getInterstitialAdController().getNetWorkPlacement("GLOBAL").getDefinedTag());
        String cached = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ARSavedJsonStringKey-release", "");
        // served_unit appears only in the plaintext, so the cache holds the decrypted JSON rather
        // than the Base64 answer.
        assertTrue(cached.contains("served_unit"));
    }

    @Test
    public void anUnreadableAnswerFallsBackToTheShippedConfigurationAndStartsTheAdNetwork() {
        // an unreadable cached configuration falls back too
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ARSavedJsonStringKey-release", "not json").commit();
        // Both the cache and the served answer are unreadable here, so what the manager holds
        // below comes from the shipped configuration.
        initializeSmartAds();

        AdTypeManager manager = AdTypeManager.Companion.getInstance();
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).isInitialized());
        assertEquals(Arrays.asList("banner"), manager.getStandardPlacements());
        assertEquals(2, manager.getInterstitialPlacements().size());
        assertEquals(Arrays.asList("rewarded"), manager.getRewardedPlacements());
        // the shipped native section has no waterfall name: no native controller
        assertNull(manager.getNativeAdsController());
    }

    @Test
    public void cachedConfigurationComesBeforeTheShippedOneAndItsEventCountGatesTheInterstitial() {
        // A readable cached configuration: version 7, interstitial placement match_end on ad unit
        // "unit", and one event required before presentation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ARSavedJsonStringKey-release", fullscreenOnly(7, "unit", 1)).commit();

        initializeSmartAds();

        AdTypeManager manager = AdTypeManager.Companion.getInstance();
        assertEquals(7, (int) manager.getGlobalAttributesModel().getConfigVersion());
        assertEquals(Arrays.asList("match_end"), manager.getInterstitialPlacements());
        // noWaterfall gives the standard section a waterfall with no name, so no standard
        // controller is made, as the native check above notes.
        assertNull(manager.getStandardController());

        // one event must pass before the first presentation, even with an ad ready
        idleUntil(() -> manager.getInterstitialAdController().getNetWorkPlacement("GLOBAL") != null);
        AppEngine.instance().executeTrigger("MatchEndInterstitial", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_WillPresentAd") != null);
        // The first trigger only counts as the one required event: WillPresentAd is still raised
        // but reports isAdReady false.
        assertEquals(false, last("SmartAdsEvent_WillPresentAd").getAttributes().get("isAdReady"));
        AppEngine.instance().executeTrigger("MatchEndInterstitial", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_OnAdPresentationFinished") != null);
        // The second trigger passes the gate, and the newest WillPresentAd now reports the loaded
        // ad as ready.
        assertEquals(true, last("SmartAdsEvent_WillPresentAd").getAttributes().get("isAdReady"));
    }

    @Test
    public void interstitialTriggerPresentsTheLoadedAd() {
        initializeSmartAds();

        AppEngine.instance().executeTrigger("MatchEndInterstitial", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_OnAdPresentationFinished") != null);

        Event willPresent = last("SmartAdsEvent_WillPresentAd");
        assertEquals("match_end", willPresent.getAttributes().get("adPlacement"));
        assertEquals(true, willPresent.getAttributes().get("isAdReady"));
        assertEquals("interstitial", last("AdvertisingEvent_Impression").getAttributes().get("ad_format"));
        assertEquals("MatchEndInterstitial", last("SmartAdsEvent_OnAdPresentation").getAttributes().get("triggerName"));
        assertEquals(true, last("SmartAdsEvent_OnAdPresentationFinished").getAttributes().get("presentationSuccess"));
    }

    @Test
    public void rewardedTriggerPlaysTheVideoAndRewards() {
        initializeSmartAds();

        AppEngine.instance().executeTrigger("CheckRewardedVideoAvailability", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_RewardedVideoAvailability") != null);
        assertEquals(true, last("SmartAdsEvent_RewardedVideoAvailability").getAttributes().get("isAdReady"));

        AppEngine.instance().executeTrigger("ShowRewardedVideo", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_OnAdPresentationFinished") != null);

        Event finished = last("SmartAdsEvent_OnAdPresentationFinished");
        assertEquals("rewarded", finished.getAttributes().get("adPlacement"));
        assertEquals(true, finished.getAttributes().get("shouldReward"));
    }

    @Test
    public void aRewardedShowWithNoAdReadyLeavesThePlacementFreeForTheNextShow() {
        initializeSmartAds();
        RewardedController rewarded = AdTypeManager.Companion.getInstance().getRewardedController();
        // Waits for a loaded rewarded ad, then removes the network placements so that the next
        // show finds none ready.
        idleUntil(() -> rewarded.checkNetworkAdReady(false));
        rewarded.removeNetworkPlacements();
        AppEngine.instance().executeTrigger("ShowRewardedVideo", new HashMap<>());

        // After the availability check an ad becomes ready again. The test ends only when the
        // second show reaches OnAdPresentationFinished, which requires that the failed show did
        // not leave the placement taken.
        AppEngine.instance().executeTrigger("CheckRewardedVideoAvailability", new HashMap<>());
        idleUntil(() -> rewarded.checkNetworkAdReady(false));
        AppEngine.instance().executeTrigger("ShowRewardedVideo", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_OnAdPresentationFinished") != null);
    }

    /**
     * Fires SmartAds_Initialize and waits for SmartAdsEvent_SmartAdsInitialized; after that the
     * manager must exist and the list must hold at least that event.
     */
    private void initializeSmartAds() {
        AppEngine.instance().executeTrigger("SmartAds_Initialize", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_SmartAdsInitialized") != null);
        assertNotNull(AdTypeManager.Companion.getInstance());
        assertFalse(events.isEmpty());
    }

    /** A configuration with only an interstitial placement, match_end, on one AppLovin ad unit. */
    private static String fullscreenOnly(int version, String adUnit, int eventsBeforePresentation) {
        // version and adUnit are inserted as they are, with no escaping, so adUnit must not
        // contain quotes. eventsBeforePresentation becomes a quoted string checked by a NUMERIC
        // validator. For example, fullscreenOnly(7, "unit", 1) gives configurationVersion 7, one
        // active placement match_end, one APPLOVIN global tag with value unit, and
        // eventsBeforePresentation "1". The other three sections come from noWaterfall.
        return "{\"configurationVersion\":" + version + ",\"environment\":\"QA\",\"fullscreen\":{\"waterfall\":{\"id\":1,"
                + "\"name\":\"w\",\"attributes\":[]},\"placements\":[{\"name\":\"match_end\",\"active\":true,"
                + "\"attributes\":[]}],\"globalTagList\":[{\"network\":\"APPLOVIN\",\"value\":\"" + adUnit + "\"}],"
                + "\"attributes\":[{\"name\":\"eventsBeforePresentation\",\"value\":\"" + eventsBeforePresentation
                + "\",\"validatorType\":\"NUMERIC\"}]},\"standard\":" + noWaterfall() + ",\"rewardedVideo\":" + noWaterfall()
                + ",\"nativeAds\":" + noWaterfall() + "}";
    }

    private static String noWaterfall() {
        // A section whose waterfall has an id but no name, and which has no placements or
        // attributes.
        return "{\"waterfall\":{\"id\":2,\"attributes\":[]},\"placements\":[],\"attributes\":[]}";
    }

    private Event last(String type) {
        // Scans the whole list and keeps the last match, so the newest event of the type wins. It
        // gives null when none has arrived yet, which is what the idleUntil conditions test for.
        Event found = null;
        for (Event event : events) {
            if (event.getType().equals(type)) {
                found = event;
            }
        }
        return found;
    }
}
