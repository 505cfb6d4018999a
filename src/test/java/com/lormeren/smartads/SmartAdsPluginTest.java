package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.Singletons;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.smartads.adtype.AdTypeManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * SmartAds as the app runs it: SuecaApplication registers the plugin, AppEngine sets it up with the shipped
 * configuration (assets/appengine_configuration.json) and its triggers drive the AppLovin MAX stand-in. No
 * server is reachable, so the ads configuration comes from the cache or from res/raw.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartAdsPluginTest {

    private static final String[] OBSERVED = {"SmartAdsEvent_SmartAdsInitialized", "SmartAdsEvent_WillPresentAd",
            "SmartAdsEvent_OnAdPresentation", "SmartAdsEvent_OnAdPresentationFinished", "AdvertisingEvent_Impression",
            "SmartAdsEvent_RewardedVideoAvailability"};

    private final List<Event> events = new ArrayList<>();
    private RelativeLayout adContainer;

    @BeforeClass
    public static void noServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("appengine.server.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Before
    public void start() throws Exception {
        Singletons.reset(AdTypeManager.class);
        for (String type : OBSERVED) {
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
        idleUntil(() -> !done.isEmpty());
    }

    @Test
    public void initializeLoadsTheShippedConfigurationAndStartsTheAdNetwork() {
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
        String cached = "{\"configurationVersion\":7,\"environment\":\"QA\",\"fullscreen\":{\"waterfall\":{\"id\":1,"
                + "\"name\":\"w\",\"attributes\":[]},\"placements\":[{\"name\":\"match_end\",\"active\":true,"
                + "\"attributes\":[]}],\"globalTagList\":[{\"network\":\"APPLOVIN\",\"value\":\"unit\"}],\"attributes\":"
                + "[{\"name\":\"eventsBeforePresentation\",\"value\":\"1\",\"validatorType\":\"NUMERIC\"}]},"
                + "\"standard\":" + noWaterfall() + ",\"rewardedVideo\":" + noWaterfall() + ",\"nativeAds\":" + noWaterfall() + "}";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ARSavedJsonStringKey-release", cached).commit();

        initializeSmartAds();

        AdTypeManager manager = AdTypeManager.Companion.getInstance();
        assertEquals(7, (int) manager.getGlobalAttributesModel().getConfigVersion());
        assertEquals(Arrays.asList("match_end"), manager.getInterstitialPlacements());
        assertNull(manager.getStandardController());

        // one event must pass before the first presentation, even with an ad ready
        idleUntil(() -> manager.getInterstitialAdController().getNetWorkPlacement("GLOBAL") != null);
        AppEngine.instance().executeTrigger("MatchEndInterstitial", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_WillPresentAd") != null);
        assertEquals(false, last("SmartAdsEvent_WillPresentAd").getAttributes().get("isAdReady"));
        AppEngine.instance().executeTrigger("MatchEndInterstitial", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_OnAdPresentationFinished") != null);
        assertEquals(true, last("SmartAdsEvent_WillPresentAd").getAttributes().get("isAdReady"));
    }

    @Test
    public void bannerTriggerShowsTheBannerInTheAdContainer() {
        initializeSmartAds();

        AppEngine.instance().executeTrigger("ShowStandardBanner", new HashMap<>());
        idleUntil(() -> adContainer.getChildCount() > 0 && adContainer.getChildAt(0).getVisibility() == View.VISIBLE);

        assertTrue(adContainer.getChildAt(0) instanceof MaxAdView);
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        assertEquals("standard", last("AdvertisingEvent_Impression").getAttributes().get("ad_format"));

        AppEngine.instance().executeTrigger("HideStandardBanner", new HashMap<>());
        idleUntil(() -> adContainer.getVisibility() == View.GONE);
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

    private void initializeSmartAds() {
        AppEngine.instance().executeTrigger("SmartAds_Initialize", new HashMap<>());
        idleUntil(() -> last("SmartAdsEvent_SmartAdsInitialized") != null);
        assertNotNull(AdTypeManager.Companion.getInstance());
        assertFalse(events.isEmpty());
    }

    private static String noWaterfall() {
        return "{\"waterfall\":{\"id\":2,\"attributes\":[]},\"placements\":[],\"attributes\":[]}";
    }

    private Event last(String type) {
        Event found = null;
        for (Event event : events) {
            if (event.getType().equals(type)) {
                found = event;
            }
        }
        return found;
    }

    private static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
