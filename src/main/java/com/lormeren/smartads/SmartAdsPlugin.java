/*
 * Connects an ad manager to the app engine's plugin framework. Settings from the plugin's
 * configuration are read in setup() and pushed into AdTypeManager's shared companion state. act()
 * then routes each fired trigger through a state machine (INITIAL, INITIALIZING, INITIALIZED):
 * only the initialize trigger starts the manager, and the manager's listener finishes
 * initialization by building a placement-to-ad-type map. Later triggers are looked up in the
 * trigger-to-placement map and sent to a handler for each ad type; most handlers run on the
 * current activity's UI thread and report results as dispatcher events. Activity lifecycle
 * callbacks keep the current activity and the manager's pause/resume state up to date.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.PluginConfigurationDumper;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.http.Reachability;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.AdTypeManagerListener;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.networkAd.NetworkAdProviderManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the plugin, as a receiver of activity lifecycle callbacks, and as an event observer, so
 * one instance holds the activity reference, the init state and the manager for all three roles.
 */
public class SmartAdsPlugin implements IPlugin,
        Application.ActivityLifecycleCallbacks,
        IEventObserver {
    /**
     * Null until actInitialize creates it, and set back to null by a destroy trigger that carries
     * no data; later code checks it for null before use.
     */
    private AdTypeManager adTypeManager;
    /**
     * Set when initialization starts; read only to log how long initialization took.
     */
    private Date initDate;
    /**
     * Filled only when the configuration has a non-empty "AmazonApplicationId"; the same value is
     * also copied into AdTypeManager's companion state, which is what actInitialize checks.
     */
    private String amazonAppId = "";
    /**
     * Banner position used when a placement's own "position" is missing or invalid; stays null if
     * no valid default is configured.
     */
    private SmartStandardPosition standardBannerDefaultPosition = null;

    /**
     * INITIAL moves to INITIALIZING in actInitialize, and to INITIALIZED when the manager listener
     * fires; a destroy trigger resets it to INITIAL.
     */
    private enum InitStatus {
        INITIAL, INITIALIZING, INITIALIZED
    }

    public SmartAdsPlugin() {
        // Defaults to not forcing the onboard configuration.
        this((Boolean) false);
    }

    /**
     * Field initializers below the constructor (logger, trigger names, listener) run before this
     * body regardless of where they appear in the file. Registering for lifecycle callbacks and
     * the two dispatcher events here means activity tracking starts before setup or any trigger.
     */
    public SmartAdsPlugin(Boolean forceOnboardConfig) {
        Application application = AppEngine.instance().getApplication();
        application.registerActivityLifecycleCallbacks(this);
        this.initStatus = InitStatus.INITIAL;
        this.placementTypeMap = new HashMap<>();
        this.triggerMap = new HashMap<>();
        this.forceOnboardConfig = forceOnboardConfig;
        // Always true, so configForPlugin in setup is asked for the configuration that comes
        // before the remote config.
        initializedBeforeRemoteConfig = true;
        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        eventDispatcher.addObserver("PrivacyEvent_ConsentChanged", this);
        eventDispatcher.addObserver("ShowMediationDebugger", this);
    }

    /**
     * Must be called before the initialize trigger to matter, since the flag is only read when
     * actInitialize calls initialize.
     */
    public void setForceOnboardConfig(boolean forceOnboardConfig){
        this.forceOnboardConfig = forceOnboardConfig;
    }

    @Override
    public String getIdentifier() {
        return "smartads";
    }
    @Override
    public String getName() {
        return "SmartAds";
    }
    @Override
    public Version getVersion() {
        // For "7.5.5-3" neither replacement changes the string, and substring(0,5) keeps "7.5.5",
        // so the part after the dash never reaches Version.
        String versionName = "7.5.5-3";
        versionName = versionName.replace("-SNAPSHOT", "");
        versionName = versionName.replace("[ˆ0-9]+", "");
        return new Version(versionName.substring(0,5));
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(700505003);
    }

    @Override
    public int getInitializationPriority() {
        return 10000;
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return initializedBeforeRemoteConfig;
    }

    /**
     * Must run before triggers are acted on, because it fills triggerMap and the companion flags
     * that act and the manager rely on.
     */
    @Override
    public void setup(AppConfiguration appConfiguration) {
        if (appConfiguration == null) {
            throw new IllegalStateException("Cannot setup a plugin without an app configuration object. Check if the config json file exists and its syntax.");
        }
        logger.verbose("SmartAds Version: 7.5.5-3");
        this.pluginConfiguration = appConfiguration.configForPlugin(this.getIdentifier(), this.initializedBeforeRemoteConfig);
        if (AppEngine.instance().getIsIntranet()) {
            logger.debug("Plugin configuration: %s", PluginConfigurationDumper.dump(this.pluginConfiguration));
            logger.debug("Plugin attributes: %s", JSONUtils.asJsonString("pluginAttributes", this.pluginConfiguration.getAttributes()));
        }
        try {
            // triggerPlacementMap is stored as a JSON string in the attributes, so it is parsed
            // into a map from trigger name to the raw JSON text of its placement or placements. If
            // parsing throws, triggerMap keeps the empty map from the constructor and none of the
            // settings below are applied.
            this.triggerMap = JSONUtils.fromJsonToMap(new JSONObject((String) this.pluginConfiguration.getAttributes().get("triggerPlacementMap")));
            Map<String, String> pluginConfigMap = new HashMap<>();
            pluginConfigMap = JSONUtils.fromJsonToMap(new JSONObject(pluginConfiguration.getAttributes()));
            // Only a present, non-null, non-empty id is kept; otherwise the companion id is not
            // touched here.
            if(pluginConfigMap.containsKey("AmazonApplicationId") && pluginConfigMap.get("AmazonApplicationId") != null && !pluginConfigMap.get("AmazonApplicationId").isEmpty()){
                amazonAppId = pluginConfigMap.get("AmazonApplicationId");
                AdTypeManager.Companion.setAmazonAppId(amazonAppId);
            }
            // An unmatched name turns into null in stringToBannerPosition, which leaves no default
            // position.
            if(pluginConfigMap.get("standardBannerDefaultPosition") != null && !pluginConfigMap.get("standardBannerDefaultPosition").isEmpty()){
                standardBannerDefaultPosition = stringToBannerPosition(pluginConfigMap.get("standardBannerDefaultPosition"));
            }
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a value
            // such as "1" or "yes" turns adaptive banners off; a missing key turns them on.
            if(pluginConfigMap.containsKey("AdaptiveBanners") && pluginConfigMap.get("AdaptiveBanners") != null){
                AdTypeManager.Companion.setAdaptiveBanners(Boolean.parseBoolean(pluginConfigMap.get("AdaptiveBanners")));
            }else{
                AdTypeManager.Companion.setAdaptiveBanners(true);
            }

            // Ad impression reporting is off unless the value is "true" in any case.
            if(pluginConfigMap.containsKey("FIREBASE_AD_IMPRESSION") && pluginConfigMap.get("FIREBASE_AD_IMPRESSION") != null){
                AdTypeManager.Companion.setFIREBASE_AD_IMPRESSION(Boolean.parseBoolean(pluginConfigMap.get("FIREBASE_AD_IMPRESSION")));
            }else{
                AdTypeManager.Companion.setFIREBASE_AD_IMPRESSION(false);
            }

            // Missing means true; a value other than "true" in any case means false.
            if(pluginConfigMap.containsKey("standardBannerUpdatePosition") && pluginConfigMap.get("standardBannerUpdatePosition") != null){
                AdTypeManager.Companion.setUpdatePositionBanner(Boolean.parseBoolean(pluginConfigMap.get("standardBannerUpdatePosition")));
            }else{
                AdTypeManager.Companion.setUpdatePositionBanner(true);
            }

        } catch (JSONException e) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.debug("Plugin configuration json bad format.");
            }
        }
    }
    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        ArrayList<Trigger> triggers = new ArrayList<>(0);
        Trigger trigger_INITIALIZE = new Trigger(SMART_ADS_TRIGGER_INITIALIZE);
        triggers.add(trigger_INITIALIZE);
        Trigger trigger_DESTROY = new Trigger(SMART_ADS_TRIGGER_DESTROY);
        triggers.add(trigger_DESTROY);
        Trigger trigger_CHECK_VIDEO_AVAILABILITY = new Trigger(SMART_ADS_TRIGGER_CHECK_VIDEO_AVAILABILITY);
        triggers.add(trigger_CHECK_VIDEO_AVAILABILITY);
        Trigger trigger_CHECK_NATIVE_AVAILABILITY = new Trigger(SMART_ADS_TRIGGER_CHECK_NATIVE_AVAILABILITY);
        triggers.add(trigger_CHECK_NATIVE_AVAILABILITY);
        return triggers;
    }

    private final String SMART_ADS_TRIGGER_INITIALIZE = "SmartAds_Initialize";
    private final String SMART_ADS_TRIGGER_DESTROY = "SmartAds_Destroy";
    private final String SMART_ADS_TRIGGER_CHECK_VIDEO_AVAILABILITY = "CheckRewardedVideoAvailability";
    private final String SMART_ADS_TRIGGER_CHECK_NATIVE_AVAILABILITY = "CheckNativeAdAvailability";

    /**
     * Built as a field initializer, so it exists before the constructor body and setup run.
     */
    private Logger logger = Logger.getLogger("SmartAds", this.getClass().getSimpleName());
    private PluginConfiguration pluginConfiguration;
    /**
     * Updated on resume and when the app becomes active; act ignores every trigger while it is
     * null, and the handlers use it to reach the UI thread.
     */
    private Activity currentActivity;
    /**
     * Replaced in setup with the parsed triggerPlacementMap.
     */
    private Map<String, String> triggerMap;
    private InitStatus initStatus;
    private boolean forceOnboardConfig;
    private boolean initializedBeforeRemoteConfig;


    /**
     * The checks run in a fixed order, so for example an initialize trigger while INITIALIZING is
     * dropped by the second check, not by the initialize branch. Every path, including an
     * exception, returns ExecutionFinished, and any exception is caught and logged rather than
     * thrown to the caller.
     */
    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
        try{
            Logger logger = this.logger;
            boolean isIntranet = AppEngine.instance().getIsIntranet();

            if (this.currentActivity == null) {
                if (isIntranet) {
                    logger.warn("act - SmartAds plugin needs the Activity reference. Trigger '%s' was ignored.", trigger.getName());
                }
            } else if (this.initStatus == InitStatus.INITIALIZING) {
                if (isIntranet) {
                    logger.warn("act - SmartAds is initializing. Trigger '%s' was ignored.", trigger.getName());
                }

            } else if (this.initStatus == InitStatus.INITIAL && !SMART_ADS_TRIGGER_INITIALIZE.equalsIgnoreCase(trigger.getName())) {
                if (isIntranet) {
                    logger.warn("act - SmartAds initialization was not requested. Trigger '%s' was ignored.", trigger.getName());
                }
            } else if (this.initStatus == InitStatus.INITIALIZED && SMART_ADS_TRIGGER_INITIALIZE.equalsIgnoreCase(trigger.getName())) {
                if (isIntranet) {
                    logger.warn("act - SmartAds is already initialized. Trigger '%s' was ignored.", trigger.getName());
                }

            } else if (SMART_ADS_TRIGGER_INITIALIZE.equalsIgnoreCase(trigger.getName())) {
                this.actInitialize(data);
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
            } else if (SMART_ADS_TRIGGER_DESTROY.equalsIgnoreCase(trigger.getName())) {
                if (isIntranet) {
                    logger.verbose("act - 'SmartAds_Destroy' trigger fired. Destroying SmartAds...");
                }

                // Resetting to INITIAL means only a new initialize trigger is accepted after a
                // destroy.
                this.initStatus = InitStatus.INITIAL;
                // With no data the manager is destroyed and its reference dropped, so listeners
                // and lifecycle code skip it. With data, the data is handed to the manager before
                // destroy and the reference is kept.
                if (data == null || data.isEmpty() || data.size() == 0) {
                    adTypeManager.destroy();
                    adTypeManager = null;
                } else {
                    adTypeManager.setDataController(data);
                    adTypeManager.destroy();
                }
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
            } else if (SMART_ADS_TRIGGER_CHECK_VIDEO_AVAILABILITY.equalsIgnoreCase(trigger.getName())) {
                this.handleCheckRewardedVideo(adTypeManager);
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
            } else if (SMART_ADS_TRIGGER_CHECK_NATIVE_AVAILABILITY.equalsIgnoreCase(trigger.getName())) {
                this.handleCheckNativeAd(adTypeManager, trigger.getName());
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
            } else {
                // A null here leads to the "not associated" log and an early return.
                Object triggerObject = new JSONTokener(this.triggerMap.get(trigger.getName())).nextValue();

                if (triggerObject == null) {

                    if (AppEngine.instance().getIsIntranet()) {
                        this.logger.debug("Act - The trigger '%s' is not associated with any SmartAds placements", new Object[]{trigger.getName()});
                    }
                    return PluginExecutionResult.ExecutionFinished;
                }

                // The mapped value may be a list of placements or a single placement object
                try {
                    // The cast throws if the mapped value is a single object rather than an array,
                    // and the catch below then parses the same text again as one object. For
                    // "[{...},{...}]" each element is handled in order; for "{...}" only the catch
                    // runs.
                    JSONArray placementList = (JSONArray) new JSONTokener(this.triggerMap.get(trigger.getName())).nextValue();

                    for (int i = 0; i < placementList.length(); i++) {
                        JSONObject placementObject = placementList.getJSONObject(i);
                        Map<String, String> placementMap = JSONUtils.fromJsonToMap(placementObject);
                        this.handlePlacementMap(adTypeManager, placementMap, trigger, data);
                    }
                } catch (Exception arrayException) {
                    JSONObject placements = (JSONObject) new JSONTokener(this.triggerMap.get(trigger.getName())).nextValue();
                    Map<String, String> placementMap = JSONUtils.fromJsonToMap(placements);
                    this.handlePlacementMap(adTypeManager, placementMap, trigger, data);
                }

            }
        }catch (Exception e){
            this.logger.debug(e.getMessage());
            if (AppEngine.instance().getIsIntranet()) {
                this.logger.info("Act - method call for plugin %s with trigger name: %s", this.getIdentifier(), trigger.getName());
            }
            return PluginExecutionResult.ExecutionFinished;
        }
        return PluginExecutionResult.ExecutionFinished;
    }

    /**
     * The state becomes INITIALIZING before the manager exists, so triggers that arrive before
     * onManagerInitialized fires are ignored instead of reaching a half-built manager.
     */
    private void actInitialize(Map<String, Object> data) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("act - 'SmartAds_Initialize' trigger fired. SmartAds initialization starts...");
        }
        this.initStatus = InitStatus.INITIALIZING;
        this.initDate = new Date();

        // Reads the companion id that setup stored, so the Amazon SDK starts only when setup found
        // a non-empty "AmazonApplicationId".
        if(AdTypeManager.Companion.getAmazonAppId() != null && !AdTypeManager.Companion.getAmazonAppId().isEmpty())
            NetworkAdProviderManager.INSTANCE.initializeAmazon(currentActivity);
        else if (AppEngine.instance().getIsIntranet())
            logger.debug("[STD][INT][AMZN] 'AmazonApplicationId' not found on aeconfig, AmazonSDK WILL NOT be initialized");

        // The data controller and listener are set before initialize so that the completion
        // callback reaches adTypeManagerListener.
        adTypeManager = AdTypeManager.Companion.create(currentActivity, EventDispatcher.getInstance());
        adTypeManager.setDataController(data);
        adTypeManager.setListener(adTypeManagerListener);
        adTypeManager.initialize(forceOnboardConfig);

    }

    /**
     * Runs when the manager finishes initializing. Because the map is cleared and the four lists
     * are added in order, a placement name that appears in more than one list ends with the last
     * type added: native over rewarded over interstitial over standard.
     */
    private AdTypeManagerListener adTypeManagerListener = new AdTypeManagerListener() {
        @Override
        public void onManagerInitialized() {
            placementTypeMap.clear();
            for (String placement : adTypeManager.getStandardPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.STANDARD);
            }
            for (String placement : adTypeManager.getInterstitialPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.INTERSTITIAL);
            }
            for (String placement : adTypeManager.getRewardedPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.REWARDED);
            }
            for (String placement : adTypeManager.getNativeAdPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.NATIVE_AD);
            }
            // Only now do placement triggers get past act's state checks.
            initStatus = InitStatus.INITIALIZED;
            // Inside this anonymous class, "this" is the listener, so the listener is the event's
            // sender.
            EventDispatcher.getInstance().postEvent("SmartAdsEvent_SmartAdsInitialized", this);
            if (AppEngine.instance().getIsIntranet()) {
                logger.verbose("SmartAds initialization finished (length = %.2f sec(s))", (double) ((new Date()).getTime() - initDate.getTime()) / 1000.0);
            }
        }
    };

    /**
     * Takes one placement entry from triggerMap and calls the handler for the placement's ad type.
     * When the placement is missing, empty or has no enabled type, a "WillPresentAd" event with
     * isAdReady false is posted instead, so anyone waiting for a presentation result still gets a
     * reply.
     */
    private void handlePlacementMap(AdTypeManager adTypeManager, Map<String, String> placementMap, Trigger trigger, Map<String, Object> data) {
        String placement = placementMap.get("placement");
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("triggerName",trigger.getName());
        extraMap.put("isAdReady",false);

        if (placement != null && !"".equals(placement)) {
            AdTypeModel placementType = placementTypeMap.get(placement);
            logger.debug("Trigger name: %s, placements: %s, ad type: %s", trigger.getName(), placement, placementType);
            // A placement named in the engine config but absent from all four manager lists gives
            // null here.
            if (placementType == null || placementType == AdTypeModel.UNKNOWN) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.error("The placement (%s) was mapped in AppEngine config but it is disabled in SmartAds config", placement);
                }
                this.postSomeDefaultEvent(extraMap);
                return;
            }
            switch (placementType) {
                case STANDARD: {
                    this.handleStandardPlacementMap(adTypeManager, placementMap, data, trigger, placement);
                    break;
                }
                case INTERSTITIAL: {
                    this.handleInterstitialPlacementMap(adTypeManager, placement, trigger);
                    break;
                }
                case REWARDED: {
                    this.handleRewardedPlacementMap(adTypeManager, placement, trigger, data);
                    break;
                }
                case NATIVE_AD: {
                    this.handleNativeAdPlacementMap(adTypeManager, placement, trigger, data,  placementMap);
                    break;
                }
                default:
                    break;
            }
        } else {
            if (AppEngine.instance().getIsIntranet()) {
                logger.error("Invalid placements data for trigger %s : %s", trigger.getName(), placementMap);
            }
            // Only the invalid-data path records trigger stats here; the unknown-type path above
            // does not.
            AppEngine.instance().registerAdsTriggerStats(trigger.getName(),placement == null ? "" : placement,false);
            this.postSomeDefaultEvent(extraMap);
        }
    }

    /**
     * The same map is passed as both sender and payload, and it carries only triggerName and
     * isAdReady false.
     */
    private void postSomeDefaultEvent(Map<String, Object> extraMap){
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", extraMap, extraMap);
    }

    /**
     * A missing or "1" "show" value shows the banner; any other value goes through
     * Boolean.parseBoolean, so "true" shows it, while "0", "false" or "no" hide it and disable the
     * standard ad.
     */
    private void handleStandardPlacementMap(AdTypeManager adTypeManager, Map<String, String> placementMap, Map<String, Object> data, Trigger trigger, String placement) {
        boolean showAd = true;
        if (placementMap.get("show") != null && !placementMap.get("show").equalsIgnoreCase("1")) {
            showAd = Boolean.parseBoolean(placementMap.get("show"));
        }
        logger.debug("showAd: %s", showAd);
        if (showAd) {
            SmartStandardPosition constraintOption = this.stringToBannerPosition(placementMap.get("position"));
            // leftOffset and offsetUnit come from the trigger data's "smartads" map, not from the
            // placement entry.
            Integer offset = this.retrieveIntValue(data,"leftOffset",null);
            SmartStandardPosition.OffsetUnit offsetUnit = SmartStandardPosition.OffsetUnit.fromString(this.retrieveStringValue(data,"offsetUnit",null));
            if (constraintOption != null) {
                adTypeManager.setStandardPositionConstraint(constraintOption);
            }else if (standardBannerDefaultPosition != null) {
                // With no valid "position" the configured default is used; with no default either
                // the banner keeps its current position.
                adTypeManager.setStandardPositionConstraint(standardBannerDefaultPosition);
            }
            // The offset is applied only when both the value and a parsed unit are present; for
            // example leftOffset 20 with no offsetUnit leaves the offset as it was.
            if(offset != null && offsetUnit != null){
                adTypeManager.setStandardOffset(offset,offsetUnit);
            }
            // Stats info is set before enableStandard, so the show that follows is credited to
            // this trigger and placement.
            adTypeManager.setInfoStats(trigger.getName(), placement);
            adTypeManager.enableStandard();
        } else {
            AppEngine.instance().registerAdsTriggerStats(trigger.getName(),placement.toString(),false);
            adTypeManager.disableStandard();
        }
    }


    /**
     * Runs on the calling thread, not the UI thread, and posts "WillPresentAd" whether or not the
     * show succeeded, with isAdReady holding the manager's result.
     */
    private void handleInterstitialPlacementMap(AdTypeManager adTypeManager, String placement, Trigger trigger) {
        boolean resultShowInterstitial = adTypeManager.tryToShowInterstitial(placement, trigger.getName());

        Map<String, Object> interstitialExtraMap = new HashMap<>();
        interstitialExtraMap.put("adPlacement", placement);
        interstitialExtraMap.put("triggerName", trigger.getName());
        interstitialExtraMap.put("adFormat", AdTypeModel.INTERSTITIAL.getEventValue());
        interstitialExtraMap.put("isAdReady", resultShowInterstitial);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", this, interstitialExtraMap);
        if (!resultShowInterstitial && AppEngine.instance().getIsIntranet()) {
            logger.debug("Can't show Interstitial [placement = %s]", placement);
        }
    }

    /**
     * The show call goes through runOnUiThread. click_source falls back to an empty string when
     * the data or key is missing.
     */
    private void handleRewardedPlacementMap(final AdTypeManager adTypeManager, final String placement, final Trigger trigger, final Map<String, Object> data) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String click_source = retrieveStringValue(data,"click_source","");
                adTypeManager.tryToShowRewarded(placement, trigger.getName(), click_source);
            }
        });
    }

    /**
     * When the entry has show "0", the hidden-ad call is posted first. The availability check and
     * show call are then posted regardless, so both run for a hidden placement. runOnUiThread
     * either runs at once on the UI thread or queues in order, so the hidden call always comes
     * before the availability event.
     */
    private void handleNativeAdPlacementMap(final AdTypeManager adTypeManager, final String placement, final Trigger trigger, final Map<String, Object> data, Map<String, String> placementMap) {
        if(placementMap != null && placementMap.containsKey("show") && "0".equalsIgnoreCase(placementMap.get("show").toString()) ){ // hidden native ad
            currentActivity.runOnUiThread(() ->
                    adTypeManager.tryToHiddenNativeAd(placement, trigger.getName(), data, placementMap)
            );

        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("Checking NativeAd Availability...");
                }
                Map<String, Object> result = new HashMap<>();
                result.put("isAdReady", adTypeManager.checkNativeAdAvailable());
                // "this" here is the Runnable, which is the event's sender.
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_NativeAdAvailability", this, result);

                adTypeManager.tryToShowNativeAd(placement, trigger.getName(), data, placementMap);
            }
        });
    }

    /**
     * Posts a "RewardedVideoAvailability" event carrying only isAdReady; the check and the post
     * both run on the UI thread.
     */
    private void handleCheckRewardedVideo(final AdTypeManager adTypeManager) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking Rewarded Video Availability...");
                Map<String, Object> result = new HashMap<>();
                result.put("isAdReady", adTypeManager.checkRewardedAvailable(true));
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("%s - Sending event: %s - [parameters = %s]", SMART_ADS_TRIGGER_CHECK_VIDEO_AVAILABILITY, "SmartAdsEvent_RewardedVideoAvailability", result);
                }
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_RewardedVideoAvailability", this, result);
            }
        });
    }

    /**
     * Unlike the native availability event sent from handleNativeAdPlacementMap, this payload also
     * carries the trigger name, so listeners can tell which trigger asked.
     */
    private void handleCheckNativeAd(final AdTypeManager adTypeManager, String triggerName) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking NativeAd  Availability...");
                Map<String, Object> result = new HashMap<>();
                result.put("isAdReady", adTypeManager.checkNativeAdAvailable());
                result.put("triggerName", triggerName);
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("%s - Sending event: %s - [parameters = %s]", SMART_ADS_TRIGGER_CHECK_NATIVE_AVAILABILITY, "SmartAdsEvent_NativeAdAvailability", result);
                }
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_NativeAdAvailability", this, result);
            }
        });
    }


    /**
     * Builds the same four-key payload shape (placement, trigger name, format, readiness) that the
     * interstitial handler posts, but for the rewarded format.
     */
    private Map<String, Object> generateRewardedExtraMap(boolean resultShowRewarded, String placement, Trigger trigger) {
        String triggerName = trigger.getName();
        Map<String, Object> rewardedExtraMap = new HashMap<>();
        rewardedExtraMap.put("adPlacement", placement);
        rewardedExtraMap.put("triggerName", triggerName);
        rewardedExtraMap.put("adFormat", AdTypeModel.REWARDED.getEventValue());
        rewardedExtraMap.put("isAdReady", resultShowRewarded);
        return rewardedExtraMap;
    }

    /**
     * Wraps only the readiness flag, the same shape as the native availability event payload.
     */
    private Map<String, Object> generateNativeAdExtraMap(boolean resultShowRewarded) {
        Map<String, Object> nativeAdExtraMap = new HashMap<>();
        nativeAdExtraMap.put("isAdReady", resultShowRewarded);
        return nativeAdExtraMap;
    }


    @Override
    public void applicationDidEnterBackground(Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            this.logger.verbose("Application did enter background", new Object[0]);
        }

        // Pausing is skipped while initializing or after a destroy, so the manager is only paused
        // once it is fully initialized.
        if (adTypeManager != null && this.initStatus == InitStatus.INITIALIZED) {
            adTypeManager.pause();
        }
    }

    @Override
    public void applicationDidBecomeActive(final Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            this.logger.verbose("Application did become active", new Object[0]);
        }
        // The activity is stored even before initialization, since act needs a non-null activity
        // to accept the initialize trigger.
        this.currentActivity = activity;
        if (adTypeManager != null && this.initStatus == InitStatus.INITIALIZED) {
            adTypeManager.resume();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Stored right away, while the manager only gets the activity after a 100 ms delay on a
        // Handler bound to the calling thread's looper.
        currentActivity = activity;
        if(adTypeManager != null && this.initStatus == InitStatus.INITIALIZED) {
            new Handler().postDelayed(() -> {
                // Checked again because a destroy trigger with no data may have dropped the
                // manager during the delay.
                if (adTypeManager != null) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.verbose("Setting activity: %s", activity);
                    }

                    adTypeManager.setActivity(activity);
                }
            }, 100);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Filled only by the manager listener, so it is empty until initialization finishes;
     * handlePlacementMap treats any placement not found here as disabled.
     */
    private Map<String, AdTypeModel> placementTypeMap;

    @Override
    public void notifyEvent(Event event) {
        if(event.getType().equals("PrivacyEvent_ConsentChanged")){
            if(adTypeManager != null){
                adTypeManager.updateGdprConsent();
            }
        }
        else if(event.getType().equals("ShowMediationDebugger")){
            if(Reachability.isIntranet()){
                AppLovinSdk.getInstance(AppEngine.instance().getApplicationContext()).showMediationDebugger();
            }
        }
    }

    /**
     * valueOf needs the exact enum constant name with matching case; a null or unmatched string
     * throws, which is caught and turned into null, so callers only need a null check.
     */
    private SmartStandardPosition stringToBannerPosition(String pos) {
        SmartStandardPosition position = null;
        try {
            position = SmartStandardPosition.valueOf(pos);
        } catch (Exception e) {
            position = null;
        }

        return position;
    }

    /**
     * A null data map returns the fallback. The "smartads" entry is cast unchecked to a string map. A
     * missing entry or key returns the fallback, and the missing key is logged only on intranet.
     */
    private String retrieveStringValue(Map<String, Object> data, String paramName, String fallbackValue){
        if(data == null || !data.containsKey("smartads")){
            return fallbackValue;
        }

         Map<String,String> smartAdsMap = (Map<String, String>) data.get("smartads");
        // A key that is present but mapped to null returns null, not the fallback.
        if(smartAdsMap.containsKey(paramName)){
            return smartAdsMap.get(paramName);
        }
        if(AppEngine.instance().getIsIntranet()) {
            logger.error("Trigger attribute '%s' not found!", paramName);
        }
        return fallbackValue;
    }

    /**
     * Same lookup as retrieveStringValue but typed as Integer; the value under "smartads" is cast
     * without a check, so a non-Integer entry fails when it is unboxed, and that exception reaches
     * act's catch.
     */
    private Integer retrieveIntValue(Map<String, Object> data, String paramName, Integer fallbackValue){
        if(data == null || !data.containsKey("smartads")){
            return fallbackValue;
        }

        Map<String,Integer> smartAdsMap = (Map<String, Integer>) data.get("smartads");
        if(smartAdsMap.containsKey(paramName)){
            return (int) smartAdsMap.get(paramName);
        }
        if(AppEngine.instance().getIsIntranet()) {
            logger.error("Trigger attribute '%s' not found!", paramName);
        }
        return fallbackValue;
    }

}
