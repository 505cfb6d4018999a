/*
 * Coordinates four ad-format controllers (standard, interstitial, rewarded, native) for one
 * activity and acts as their shared listener. initialize loads the ad configuration, initializes
 * the ad networks with its grouped network tags, then creates only the controllers enabled in
 * controllerStatus and notifies the listener. setDataController must run before that callback,
 * because the status map starts empty and a missing key counts as disabled. Lifecycle calls
 * (pause, resume, destroy, activity changes) fan out to whichever controllers exist. Fullscreen
 * callbacks pause or resume the other controllers and dispatch presentation events through
 * eventDispatcher.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialAdController
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.nativead.controller.NativeAdsController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.configrepository.ConfigRepository
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.ControllerModel
import com.lormeren.smartads.entity.GlobalAttributesModel
import com.lormeren.smartads.entity.SmartAdsControllerModel
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.google.gson.Gson
import java.util.EnumMap

class AdTypeManager(
    activity: Activity,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()
) : AdTypeControllerListener {

    /**
     * Holds the single shared manager plus process-wide flags; in the code here, destroy clears
     * instance only when controllers were not configured dynamically.
     */
    companion object {
        var instance: AdTypeManager? = null

        var testModel: Boolean = false
        var hyBidAppToken: String = ""
        var amazonAppId: String = ""
        var adaptiveBanners: Boolean = true
        var FIREBASE_AD_IMPRESSION: Boolean = false
        /**
         * pause() sets this to true; no code in this class sets it back to false.
         */
        var isControllerNativePause: Boolean = true
        var isUpdatePositionBanner: Boolean = true

        /**
         * Once an instance exists, later calls return it and ignore both arguments, so a new
         * activity must be assigned through the activity property instead.
         */
        fun create(activity: Activity, eventDispatcher: EventDispatcher): AdTypeManager {
            if(instance == null)
                instance = AdTypeManager(activity, eventDispatcher)
            return instance!!
        }
    }
    var listener: AdTypeManagerListener? = null

    /**
     * Becomes true when setDataController enables at least one format from a non-empty list.
     * destroy uses it to choose between a full teardown and a per-format teardown.
     */
    private var isControllerDynamic = false

    private val logger =  Logger.getLogger("SmartAds", javaClass.name)

    /**
     * Per-format enable flags read by instantiateControllers and destroy. Both compare with ==
     * true, so an absent key or a null value means the format is disabled.
     */
    private val controllerStatus = EnumMap<ControllerModel, Boolean>(ControllerModel::class.java)

    var standardController: StandardController? = null
    var interstitialAdController: InterstitialAdController? = null
    var rewardedController: RewardedController? = null
    var nativeAdsController: NativeAdsController? = null
    var globalAttributesModel: GlobalAttributesModel? = null
    /**
     * The setter pushes the new activity to every existing controller. Controllers created later
     * receive the current value from instantiateControllers.
     */
    var activity: Activity = activity
        set(value) {
            logger.debug("Updating activity value")
            field = value
            standardController?.setActivity(value)
            interstitialAdController?.setActivity(value)
            rewardedController?.setActivity(value)
            nativeAdsController?.setActivity(value)
        }


    /**
     * Writing all four keys also makes them present, which setControllerStatus needs before its
     * containsKey check will enable a format.
     */
    private fun populateControllerInitializationStatus(isInit: Boolean){
        controllerStatus[ControllerModel.INTERSTITIAL] = isInit
        controllerStatus[ControllerModel.STANDARD] = isInit
        controllerStatus[ControllerModel.REWARDED] = isInit
        controllerStatus[ControllerModel.NATIVE_AD] = isInit
    }

    /**
     * Enables only formats whose keys already exist. Any successful enable also switches the
     * manager into dynamic mode.
     */
    private fun setControllerStatus(controllerModel: ControllerModel){
        if(controllerStatus.containsKey(controllerModel)){
            controllerStatus[controllerModel] = true
            if(!isControllerDynamic){
                isControllerDynamic = true
            }
        }
    }

    private fun setUpdateStatusController(controllerModel: ControllerModel, isInit: Boolean){
        if(controllerStatus.containsKey(controllerModel))
            controllerStatus[controllerModel] = isInit
    }


    /**
     * Runs an asynchronous chain: config retrieval, then network initialization, then controller
     * creation, then onManagerInitialized. The callbacks read the activity property when they run,
     * not when initialize is called.
     */
    fun initialize(forceLocalConfig: Boolean) {
        val application = activity.applicationContext
        val repository = ConfigRepository(forceLocalConfig, application)
        repository.retrieveAdDataConfiguration { adData ->
            val groupedNetworkTags = adData.getGroupedNetworkTags()
            NetworkAdProviderManager.initializeAdNetworks(activity, groupedNetworkTags) {
                globalAttributesModel = GlobalAttributesModel(adData.configVersion)
                instantiateControllers(adData)
                listener?.onManagerInitialized()
            }
        }
    }

    /**
     * Example: an empty map leaves all four formats true and dynamic mode off, so destroy later
     * tears everything down. A map with smartads listing two names sets all four to false, then
     * re-enables those two and turns dynamic mode on. If the map yields no smartads list, every
     * format stays false and dynamic mode stays off.
     */
    fun setDataController(data: Map<String, Any?>){
        populateControllerInitializationStatus(true)
        isControllerDynamic = false

        if(data.isNotEmpty()){
            populateControllerInitializationStatus(false)
            // Serializing the loosely typed map to JSON and parsing it back converts it into
            // SmartAdsControllerModel.
            val dataMap: SmartAdsControllerModel? = Gson().fromJson(Gson().toJson(data), SmartAdsControllerModel::class.java)

            dataMap?.smartads?.forEach{ setControllerStatus(ControllerModel.withName(it)) }
        }
    }

    @Suppress("LongMethod")
    internal fun instantiateControllers(adData: AdModel) {

        if(controllerStatus[ControllerModel.STANDARD] == true) {
            standardController = AdTypeControllerFactory.fromAdModelPropertiesToStandardController(
                adData.standardProperties,
                activity,
                this,
                eventDispatcher = eventDispatcher
            )
        }

        if(controllerStatus[ControllerModel.INTERSTITIAL] == true) {
            interstitialAdController =
                AdTypeControllerFactory.fromAdModelPropertiesToInterstitialController(
                    adData.interstitialProperties,
                    activity,
                    this,
                    eventDispatcher = eventDispatcher
                )
        }

        if(controllerStatus[ControllerModel.REWARDED] == true) {
            rewardedController =
                AdTypeControllerFactory.fromAdModelPropertiesToRewardedController(
                    adData.rewardedProperties,
                    activity,
                    this,
                    eventDispatcher = eventDispatcher
                )
        }

        if(controllerStatus[ControllerModel.NATIVE_AD] == true) {
            nativeAdsController =
                AdTypeControllerFactory.fromAdModelPropertiesToNativeAdController(
                    adData.nativeAdProperties,
                    activity,
                    this,
                    eventDispatcher = eventDispatcher
                )
        }
    }

    /**
     * True when at least one of the four controller fields is still non-null.
     */
    private fun verificationControllerStatusExecute(): Boolean{
        return when{
            rewardedController != null -> true
            standardController != null -> true
            interstitialAdController != null -> true
            nativeAdsController != null -> true
            else -> false
        }
    }

    fun updateGdprConsent() {
        NetworkAdProviderManager.updateProvidersGDPRConsent(activity)
    }

    /**
     * In non-dynamic mode it clears the singleton, the listener and the global attributes, then
     * destroys every controller. In dynamic mode it destroys only the enabled formats and keeps
     * the instance and listener. Example: with STANDARD true, INTERSTITIAL false and an
     * interstitial controller present, only the standard controller is destroyed, and the
     * remaining interstitial triggers onManagerInitialized again.
     */
    fun destroy() {
        logger.debug("Destroying AdTypeManager - Stopping ads exhibition")
        if(!isControllerDynamic){
            instance = null
            this.listener = null
            globalAttributesModel = null
            destroyNotDynamic()
            return
        }

        if(controllerStatus[ControllerModel.STANDARD] == true){
            standardController?.destroy()
            standardController = null
        }

        if(controllerStatus[ControllerModel.INTERSTITIAL] == true){
            interstitialAdController?.destroy()
            interstitialAdController = null
        }

        if(controllerStatus[ControllerModel.REWARDED] == true){
            rewardedController?.destroy()
            rewardedController = null
        }

        if(controllerStatus[ControllerModel.NATIVE_AD] == true){
            nativeAdsController?.destroy()
            nativeAdsController = null
        }

        if(verificationControllerStatusExecute()){
            listener?.onManagerInitialized()
        }
    }

    private fun destroyNotDynamic(){
        standardController?.destroy()
        standardController = null
        interstitialAdController?.destroy()
        interstitialAdController = null
        rewardedController?.destroy()
        rewardedController = null
        nativeAdsController?.destroy()
        nativeAdsController = null
    }

    fun resume() {
        logger.debug("Resuming controllers")
        standardController?.resume()
        interstitialAdController?.resume()
        rewardedController?.resume()
        nativeAdsController?.resume()
    }

    /**
     * Besides pausing each controller, this sets the shared native-pause flag on the companion.
     */
    fun pause() {
        logger.debug("Pausing controllers")
        standardController?.pause()
        interstitialAdController?.pause()
        rewardedController?.pause()
        nativeAdsController?.pause()
        isControllerNativePause = true
    }

    fun setStandardPositionConstraint(position: SmartStandardPosition) {
        standardController?.setPositionConstraint(position)
    }

    fun setStandardOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        standardController?.setOffset(leftOffset, offsetUnit)
    }

    fun enableStandard() {
        standardController?.enable()
    }

    /**
     * Both values are stored on the standard controller only. The call does nothing while no
     * standard controller exists.
     */
    fun setInfoStats(triggerName: String, placement: String){
        standardController?.triggerName = triggerName
        standardController?.placement = placement
    }
    fun disableStandard() {
        standardController?.disable()
    }

    /**
     * Returns an empty list when no standard controller exists; the interstitial, native and
     * rewarded placement getters below behave the same way.
     */
    fun getStandardPlacements(): List<String> {
        return standardController?.placements ?: arrayListOf()
    }

    /**
     * The trigger name is set before tryToShow so the presentation events built from the
     * controller can include it. Returns false when no interstitial controller exists.
     */
    fun tryToShowInterstitial(placement: String, triggerName: String): Boolean {
        return interstitialAdController?.let {
            it.triggerName = triggerName
            it.tryToShow(placement)
        } ?: false
    }

    fun getInterstitialPlacements(): List<String> {
        return interstitialAdController?.placements ?: arrayListOf()
    }

    /**
     * There is no return value. The outcome arrives later through onFullscreenAdPresentationStart,
     * Closed or Error.
     */
    fun tryToShowRewarded(placement: String, triggerName: String, clickSource: String) {
        rewardedController?.let {
            logger.verbose("AdTypeManager | TryingToShow Rewarded: $placement")
            it.triggerName = triggerName
            it.tryToShow(placement, clickSource, triggerName)
        }
    }

    fun getNativeAdPlacements(): List<String>  {
        return nativeAdsController?.placements ?: arrayListOf()
    }

    fun checkNativeAdAvailable(): Boolean{
        return nativeAdsController?.checkNetworkAdReady() ?: false
    }

    /**
     * The show == "0" check only changes the log text. The request always goes to tryToShow with
     * the full placement map.
     */
    fun tryToShowNativeAd(placement: String, triggerName: String,data: Map<String, Any?>, placementMap: Map<String, String>) {
        nativeAdsController?.let {
            if (placementMap["show"] == "0") {
                logger.verbose("AdTypeManager | TryingToHide NativeAd: $placement")
            } else {
                logger.verbose("AdTypeManager | TryingToShow NativeAd: $placement")
            }
            it.triggerName = triggerName
            it.tryToShow(placement, triggerName, data, placementMap)
        }
    }

    fun tryToHiddenNativeAd(placement: String, triggerName: String, data: Map<String, Any?>, placementMap: Map<String, String>) {
        logger.verbose("AdTypeManager | TryingToHide NativeAd: $placement")
        nativeAdsController?.let {
            it.triggerName = triggerName
            it.tryToHidden(placement, triggerName, data, placementMap)
        }
    }

    /**
     * Returns false when no rewarded controller exists; otherwise the flag is passed straight to
     * the controller's readiness check.
     */
    fun checkRewardedAvailable(resetLoaderIfAdExpired: Boolean): Boolean {
        return rewardedController?.checkNetworkAdReady(resetLoaderIfAdExpired) ?: false
    }

    fun getRewardedPlacements(): List<String> {
        return rewardedController?.placements ?: arrayListOf()
    }

    /**
     * Resumes the standard and native controllers plus the other fullscreen controller, not the
     * one that just finished. A controller of any other type resumes only standard and native.
     */
    private fun resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(adTypeController: AdTypeController, placement: String, presentationSuccess: Boolean, shouldReward: Boolean?, revenueUsd: String = "0") {
        standardController?.resume()
        nativeAdsController?.resume()
        when(adTypeController) {
            is InterstitialAdController -> rewardedController?.resume()
            is RewardedController -> interstitialAdController?.resume()
        }
        sendOnAdPresentationFinishedEvent(adTypeController, placement, presentationSuccess, shouldReward, revenueUsd)
    }

    /**
     * Always reports presentationSuccess as true. For rewarded and interstitial controllers it
     * then calls showAdView(false), which reverses the showAdView(true) made when the presentation
     * started.
     */
    override fun onFullscreenAdClosed(controller: AdTypeController, placement: String, shouldReward: Boolean?, revenueUsd: String?) {
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, true, shouldReward)
        if(controller is RewardedController || controller is InterstitialAdController){
            nativeAdsController?.showAdView(false)
        }
    }

    /**
     * Any rewarded, standard or interstitial controller pauses all three of those formats,
     * including itself. The native controller is not paused here; for rewarded and interstitial
     * presentations it gets showAdView(true) instead.
     */
    override fun onFullscreenAdPresentationStart(controller: AdTypeController, placement: String, clickSource: String?) {
        if(controller is RewardedController || controller is StandardController || controller is InterstitialAdController){
            standardController?.pause()
            interstitialAdController?.pause()
            rewardedController?.pause()
        }

       if(controller is RewardedController || controller is InterstitialAdController){
           nativeAdsController?.showAdView(true)
       }

        sendOnAdPresentationEvent(controller, placement, clickSource)
    }

    /**
     * Reports presentationSuccess and shouldReward as false. Unlike the close path, it leaves the
     * native ad view untouched.
     */
    override fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String) {
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, false, false)
    }

    /**
     * The event always carries adPlacement, adFormat and presentationSuccess. triggerName and
     * shouldReward are added only when they are non-null, and adFormat is sent unchanged.
     */
    private fun sendOnAdPresentationFinishedEvent(adTypeController: AdTypeController, placement: String, presentationSuccess: Boolean, shouldReward: Boolean? = null, revenueUsd: String = "0") {
        val adFormat = adTypeController.adFormat
        val eventData = hashMapOf("adPlacement" to placement, "adFormat" to adFormat, "presentationSuccess" to presentationSuccess)
        adTypeController.triggerName?.run {
            eventData["triggerName"] = this
        }
        shouldReward?.run {
            eventData["shouldReward"] = this
        }

        sendEvent(eventDispatcher, logger, "SmartAdsEvent_OnAdPresentationFinished", eventData)
    }

    /**
     * adFormat is rewritten to "nativead" when it matches the native ad event value, ignoring
     * case. Example: if it equals that value in a different letter case, the event still reports
     * "nativead". Other formats pass through unchanged, and click_source is added only when a
     * source was given.
     */
    private fun sendOnAdPresentationEvent(adTypeController: AdTypeController, placement: String, clickSource: String?) {
        val adFormat = if (adTypeController.adFormat.equals(AdTypeModel.NATIVE_AD.eventValue, true))
            "nativead" else {adTypeController.adFormat}
        val eventData = hashMapOf("adPlacement" to placement, "adFormat" to adFormat)
        adTypeController.triggerName?.run {
            eventData["triggerName"] = this
        }
        clickSource?.run {
            eventData["click_source"] = this
        }
        sendEvent(eventDispatcher, logger, "SmartAdsEvent_OnAdPresentation", eventData)
    }
}
