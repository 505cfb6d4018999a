/*
 * Runs native ad placements. For each configured placement it builds a metrics buffer, network ads
 * and an interceptable loader, then starts fetching, optionally after a startup delay. Each loaded
 * ad is stored in the matching placementNetworkAdModels entry. tryToShow takes an ad from the
 * placement's own entry or from the "GLOBAL" entry, clears that entry, pauses every loader and
 * hands the ad to the presenter. Presenter callbacks send events, track what is on screen in
 * presentedAds and the *Visible fields, and reset and refetch loaders. createLoadPlacement must
 * run before any fetch, because that is where loaders are assigned to placementLoaders.
 */
package com.lormeren.smartads.adtype.nativead.controller

import android.app.Activity

import com.applovin.sdk.AppLovinSdk
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.nativead.model.PresentedAd
import com.lormeren.smartads.adtype.nativead.network.AppLovinNativeAdNetworkAd
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenter
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenterListener
import com.lormeren.smartads.common.hasViewWithName
import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

import java.math.BigDecimal

/**
 * Most placement operations iterate the nullable placement lists, so when those lists are null
 * they quietly do nothing, and lookups return null or false.
 */
class NativeAdsController(
    activity: Activity,
    controllerListener: AdTypeControllerListener,
    eventDispatcher: EventDispatcher,
    tags: List<String>,
    networks: List<String>,
    placements: List<String>,
    displayProbabilities: List<Int>,
    eventsToEnable: Int,
    cooldownInSec: Int,
    retryIntervalInSec: Int,
    retryIntervalWithAdInSec: Int,
    satisfactionPolicies: List<SatisfactionPolicy>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: NativeAdPresenter? = null,
    logger: SmartAdsLogger? = null,
    startupDelay: Long? = 0,
    placementsModel: ArrayList<PlacementModel>? = null,
    placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    placementMetricModels: ArrayList<PlacementMetricModel>? = null

) : FullscreenAdTypeController(controllerListener),
    AdLoaderListener,
    NativeAdPresenterListener, AdLoaderPlacement {

    /**
     * Receives revenue and network-name callbacks from each network ad and stores them in
     * adRevenueUsd and networkName, which later impression and click events read.
     */
    inner class NetWorkAdRevenue : RevenueListener {
        override fun requestRevenueUsd(adRevenueUsd: Double?) {
            onRevenueUsd(adRevenueUsd)

        }

        override fun requestNetworkName(networkName: String?) {
            // A null name becomes the literal string "null" through Kotlin's nullable toString.
            onNetworkName(networkName.toString())
        }

    }



    private val eventDispatcher: EventDispatcher

    val tags: List<String>
    val networks: List<String>
    val retryIntervalInSec: Int
    val retryIntervalWithAdInSec: Int
    val satisfactionPolicies: List<SatisfactionPolicy>
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?
    val networkRequestTimeoutInSec: Int?
    private val placementsModel : ArrayList<PlacementModel>?
    private val placementLoaders: ArrayList<PlacementLoaderModel>?
    private val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>?
    private val placementMetricModels: ArrayList<PlacementMetricModel>?

    var loader: AdLoader? = null

    /**
     * Overwritten on every createNetWorkAd call, so after createLoadPlacement it holds only the
     * list built for the last placement, and destroy() self-destroys only that list.
     */
    private var networkAds: List<NetworkAd> ?= null
    private val logger: SmartAdsLogger

    val presenter: NativeAdPresenter

    /**
     * Set in tryToShow to the ad found for the placement, and cleared just before the ad is given
     * to the presenter.
     */
    var readyAd: NetworkAd? = null
        private set

    private  val nativead = "native_ad"
    /**
     * Set true when getNetWorkPlacement falls back to the "GLOBAL" entry; reset to false by
     * removeNetworkPlacement.
     */
    private var isGlobalTag: Boolean = true
    private var presentedAds : ArrayList<PresentedAd> = ArrayList()
    /**
     * Set by onAdLeaveApplication and not cleared in this class; once true, setActivity no longer
     * refreshes the native view.
     */
    private var isCLickNativeAlterView: Boolean = false
    private var dismissProtectionIsPresenting = false


    override val adFormat: String  = AdTypeModel.NATIVE_AD.eventValue
    private var isShowAd = false

    /**
     * Placement, trigger and format of the ad on screen: filled by onAdOpened, emptied by
     * onAdClosed, and passed to the presenter when setActivity refreshes the native view.
     */
    private var placementVisible: String = ""
    private var triggerVisible: String = ""
    private var nativeAdFormatVisible: String = ""
    /**
     * Sent as a plain decimal string in the impression event, so a value such as 1.0E-4 is
     * reported as "0.0001".
     */
    private var adRevenueUsd : Double?= 0.0
    private var networkName : String = ""




    init {
        // At least one network name is required, even though loaders are built from each
        // placement's own network list.
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.eventDispatcher = eventDispatcher
        this.tags = tags
        this.networks = networks
        this.retryIntervalInSec = retryIntervalInSec
        this.retryIntervalWithAdInSec = retryIntervalWithAdInSec
        this.satisfactionPolicies = satisfactionPolicies
        this.networkRequestCounterConfigs = networkRequestCounterConfigs
        this.networkRequestTimeoutInSec = networkRequestTimeoutInSec
        this.placementsModel = placementsModel
        this.placementLoaders = placementLoaders
        this.placementNetworkAdModels = placementNetworkAdModels
        this.placementMetricModels = placementMetricModels
        // Without an injected logger, a default one tagged with the class name and the native-ad
        // log value is used.
        this.logger = logger ?: DefaultLogger(this::class.java.simpleName, AdTypeModel.NATIVE_AD.logValue)

        this.logger.verbose("Initializing ${this::class.java.simpleName}")
        this.placements = placements
        this.logger.verbose(placements.toString())

        this.presenter = presenter ?: NativeAdPresenter(
            activity,
            placements,
            displayProbabilities,
            eventsToEnable,
            cooldownInSec,
            this
        )
        // Loaders must exist in placementLoaders before the fetch below, or requestLoaderToFetch
        // finds only null loaders.
        createLoadPlacement()
        // The delay is in seconds and is multiplied by 1000, so 3 becomes 3000 ms; when it
        // expires, fetching starts only if AdTypeManager.instance is still non-null.
        if (startupDelay != null && startupDelay > 0) {
            this.logger.verbose("Aguardando ${startupDelay}s antes de iniciar ${this::class.java.simpleName}")
            runDelayed(this, {
                AdTypeManager.instance?.let {
                    this.logger.verbose("Delay de ${startupDelay}s atigindo, inicializando ${this::class.java.simpleName}")
                    requestLoaderToFetch()
                }
            }, startupDelay.times(1000))

        } else {
            this.logger.verbose("Inicializando ${this::class.java.simpleName} sem delay")
            requestLoaderToFetch()
        }

    }




     /**
      * Returns true only when an ad was handed to the presenter. The "show" entry of placementMap
      * is parsed as an Int: 0 hides, 1 shows. Any other or missing value skips both checks; it
      * returns false if an ad is found, or sends an impression-miss event if none is.
      */
     fun tryToShow(
        placement: String,
        triggerName: String,
        data: Map<String, Any?>,
        placementMap: Map<String, Any>
    ) : Boolean {
        // Incremented before any check, so every call counts toward enabling, even calls that show
        // nothing.
        presenter.incrementEventsToEnable()

         val ad = checkIfAdIsPresent(placement)

         // show = 0 hides the ad currently presented for this placement. If nothing is presented,
         // it resets and refetches the loaders through resumeController.
         if(placementMap["show"].toString().toIntOrNull() == 0){
             if(ad != null){
                 presenter.hiddenNativeAd(ad,placement,triggerName,placementMap)
             }else{
                 logger.verbose("Native  not show, view display ${placement} ,triggerName: ${triggerName} ")
                 resumeController(placement)

             }
             return false
         }
         else{
             // A placement that already has an ad on screen is not shown a second time.
             if (ad != null && placementMap["show"].toString().toIntOrNull() == 1) {
                 logger.verbose("Native show, view display ${placement} ,triggerName: ${triggerName} ")
                 logger.verbose("(WARNING) IGNORING placement: $placement")
                 return false
             }
         }

        if (!presenter.canShow(placement)) {


            return false
        }

        // getNetWorkPlacement falls back to the "GLOBAL" entry anyway; this branch only changes
        // the log. Example: "home" with an empty own entry and a filled GLOBAL entry returns the
        // GLOBAL ad.
        val networkAd = if (isNetworkPlacement(placement)==true)  getNetWorkPlacement(placement) else {

            logger.verbose("Placement $placement does not have a private tag list")

            getNetWorkPlacement("GLOBAL")
        }

        this.readyAd = networkAd
        if (networkAd != null) {


            logger.debug("Trying to show ad [placement = $placement]")
            logger.debug("Trying [triggerName = $triggerName]")

            return if (placementMap["show"].toString().toIntOrNull() == 1){


                if (readyAd  == null && placementMap["show"].toString().toInt() == 1) {
                    logger.debug("No ad ready to be presented! Impression missed!")

                    if (AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized) {
                        sendEvent(
                            this,
                            eventDispatcher,
                            logger,
                            "AdvertisingEvent_ImpressionMiss",
                            CustomEventHelper.buildImpressionMissParamMap(
                                null,
                                AdTypeModel.NATIVE_AD,
                                placement,
                                ConnectionHelper.connectionStatus, getPlacementAdLoaderMetricsBuffer(placement)
                            )
                        )
                    }
                    onWillPresentAd(
                        placement,
                        triggerName,
                        placementMap["size"].toString()
                    )
                    return false
                }else
                if(checkIfAdIsPresent(placement) != null) {

                    logger.verbose(
                        "exist associating placement ${placement} with tag ${readyAd?.definedTag} ,triggerName: ${triggerName} "
                    )

                    return false
                }
                // Sent before the entry is cleared, so the isAdReady value in the event still
                // reflects the GLOBAL slot before removal.
                onWillPresentAd(
                    placement,
                    triggerName,
                    placementMap["size"].toString()
                )
                // The ad is cleared from the placement's own entry when it came from there,
                // otherwise from the "GLOBAL" entry.
                removeNetworkPlacement(placement, placementNetworkAdModels?.any { placement.equals(it.placementName, true) && it.networkAd != null } != true)
                // All loaders stay paused while the ad is on screen; onAdClosed and
                // onAdPresentationError resume them.
                pausePlacementsLoader()
                // readyAd is cleared before presenting, so a later destroy() does not reset or
                // self-destroy an ad the presenter now holds.
                val networkAd = readyAd
                readyAd = null
                presenter.show(
                    triggerName = triggerName,
                    placement = placement,
                    placementMap = placementMap,
                    networkAd = networkAd,
                    data = data
                )

                true
            } else {
                false
            }
        }

        // Only the log differs by placement type; the miss event below is sent in both cases.
        if (isNetworkPlacement(placement)==true){
            logger.debug("Private tag list has no ads ready to be presented")
        }else{
            logger.debug("No ad ready to be presented! Impression missed!")
        }

        // This miss event is sent without the AppLovin initialization check used in the show = 1
        // branch above.
        sendEvent(
            this,
            eventDispatcher,
            logger,
            "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildImpressionMissParamMap(
                null,
                AdTypeModel.NATIVE_AD,
                placement,
                ConnectionHelper.connectionStatus, getPlacementAdLoaderMetricsBuffer(placement)
            )
        )
        onWillPresentAd(
            placement,
            triggerName,
            placementMap["size"].toString()
        )
        return false
    }

     /**
      * Same effect as tryToShow with show = 0: hides a presented ad, or resets and refetches
      * loaders. Always returns false.
      */
     fun tryToHidden(
        placement: String,
        triggerName: String,
        data: Map<String, Any?>,
        placementMap: Map<String, Any>
    ) : Boolean {

        val ad = checkIfAdIsPresent(placement)

        if(ad != null){
            presenter.hiddenNativeAd(ad,placement,triggerName,placementMap)
        }else{
            logger.verbose("Native  not show, view display ${placement} ,triggerName: ${triggerName} ")
            resumeController(placement)

        }
        return false
    }

    /**
     * pause, resume and destroy run on the UI thread of AppEngine's current activity, not on the
     * caller's thread.
     */
    override fun pause() {
        AppEngine.instance().currentActivity.runOnUIThread {

            pausePlacementsLoader()
        }
    }

    /**
     * Loaders resume only when the presenter is not showing an ad, so a resume during a
     * presentation is dropped rather than deferred.
     */
    override fun resume() {
        AppEngine.instance().currentActivity.runOnUIThread {
            resumePlacementsLoader()
        }
    }

    /**
     * Loaders are stopped first so no new ad arrives while the presenter, the held ad and the
     * interceptors are torn down.
     */
    override fun destroy() {
        AppEngine.instance().currentActivity.runOnUIThread {
            logger.verbose("Destroying NativeAd structure (controller, presenter and loader)")
            destroyPlacementsLoaders()
            presenter.destroy()
            // With AdTypeManager still alive the held ad is only reset; without it, the ad is
            // self-destroyed.
            if(AdTypeManager.instance != null){
                readyAd?.reset()
            }else{
                readyAd?.selfDestroy()
            }

            readyAd = null
            destroyPlacementMetrics()

            networkAds?.forEach {

                it.selfDestroy()

            }
        }
    }

    /**
     * checkControllerConsistency runs first and sets isControllerNativePause when
     * "ad_nativead_container" is present, which blocks the refresh below. The refresh therefore
     * runs only for an activity that has "ad_container" but not "ad_nativead_container", while the
     * pause flag is false, no click has been recorded and isShowAd is false.
     */
    override fun setActivity(activity: Activity) {
        checkControllerConsistency(activity)

        if(!isCLickNativeAlterView && (activity.hasViewWithName("ad_nativead_container") ||activity.hasViewWithName("ad_container") )&& !isShowAd )  {
            if (!AdTypeManager.isControllerNativePause) {
                validationRemoveNativeUpdateView()
            }
        }
    }


    private fun validationRemoveNativeUpdateView(){
        presenter?.validationAlterActivityVisibilityNative(placementVisible, triggerVisible, nativeAdFormatVisible)
    }

    /**
     * Moves the presenter to an activity that hosts the native container, and marks the native
     * controller as paused in AdTypeManager.
     */
    private fun checkControllerConsistency(activity: Activity){
        if(activity.hasViewWithName("ad_nativead_container") ){
            presenter.activity = activity
            if (!AdTypeManager.isControllerNativePause) {
                AdTypeManager.isControllerNativePause = true
            }
        }
    }

    /**
     * The ad is stored only if an entry has the same placement name, ignoring case. The
     * availability event is sent as true even when no entry matched.
     */
    override fun onAdLoaded(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {

        logger.verbose("Placement ${networkAd.placementName} loaded an ad!")
        setNetWorkAdPlacement(networkAd)

        logger.verbose("AdLoaded: ${networkAd.definedTag}")
        sendHasNativeAdAvailableReady(true)

    }

    private fun sendHasNativeAdAvailableReady(isAdReady: Boolean){
        val extras = hashMapOf(
            "isAdReady" to isAdReady
        )
        sendEvent( this,
            eventDispatcher,
            logger,
            "SmartAdsEvent_NativeAdAvailability",
            extras)

    }

    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        loader?.fetch()
    }

    /**
     * Clears the native pause flag, then on the UI thread fetches every placement loader; entries
     * whose loader is still null are skipped.
     */
    override fun requestLoaderToFetch() {
        AdTypeManager.isControllerNativePause = false
        AppEngine.instance().currentActivity.runOnUIThread {

            placementLoaders?.forEach{
                it.placementLoader?.fetch()
                logger.verbose("Starting loader for placement ${it.placementName}")
            }

        }
    }

    /**
     * The metrics buffer is created first because createNetWorkAd reads its interceptors from
     * placementMetricModels. placementName, tagsPlacement and netWorksPlacement must be non-null
     * or this throws.
     */
    override fun createLoadPlacement() {
        placementsModel?.forEach {
            logger.verbose("Creating loader for placement ${it.placementName}")
            createMetricsBufferPlacement(it.placementName!!)
            val loader : AdLoader = createNetWorkAd(it.tagsPlacement!!,it.netWorksPlacement!!,it.placementName.toString())
            // The loader is attached to every loader entry whose name matches exactly, with case
            // counted.
            placementLoaders?.forEach { modelLoader ->
                if (modelLoader.placementName.equals(it.placementName)){
                    modelLoader.placementLoader = loader

                }

            }
        }
    }

    /**
     * Network-ad interceptors come from the placement's own metrics entry when it has a network-ad
     * entry, otherwise from "GLOBAL"; a null result throws at the !! below.
     */
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String?): AdLoader {
        logger.verbose("---> Loader Policy Definitions Start ($placementName)")
        val networkAdInterceptorsForPlacements = getPlacementNetworkAdInterceptor(placementName.toString())
        networkAds = ControllerHelper.createNetworkAds(
            AdTypeModel.NATIVE_AD,
            networks = networks,
            tags = tags,
            interceptors = networkAdInterceptorsForPlacements!!,
            viewerListener = presenter,
            placementName = placementName,
            revenueListener = NetWorkAdRevenue()

            )
        // A loader set from outside is reused; otherwise a new one is built for this placement
        var loader = this.loader
        // When this.loader was set, every placement shares that one loader, and the networkAds
        // built above are not attached to it.
        if (loader == null) {
            loader = InterceptableAdLoader(
                CrazyfallAdLoader(
                    networkAds = networkAds!!,
                    retryIntervalInSec = retryIntervalInSec,
                    retryIntervalWithAdInSec = retryIntervalWithAdInSec,
                    adType = AdTypeModel.NATIVE_AD,
                    satisfactionPolicies = satisfactionPolicies,
                    adLoaderListener = this
                ),
                getPlacementadLoaderInterceptors(placementName.toString())
                )
        }
        return loader
    }



    override fun pausePlacementsLoader() {
        placementLoaders?.forEach {
            it.placementLoader?.pause()
        }
    }

    /**
     * Resumes every loader except the named one, ignoring case. For example, "home" resumes
     * "GLOBAL" and the rest while "home" stays paused. Callers pass the ad's load placement.
     */
    override fun resumePlacementsLoader(placement: String) {
        placementLoaders?.forEach {
            if (!it.placementName.equals(placement, true)){

            it.placementLoader?.resume()
            }

        }
    }

    override fun resumePlacementsLoader() {
        if (!presenter.isPresenting()){
            placementLoaders?.forEach {
                it.placementLoader?.resume()
            }
        }

    }

    override fun destroyPlacementsLoaders() {
       placementLoaders?.forEach{
           it.placementLoader?.destroy()
           logger.verbose("Destroy loader for placement ${it.placementName}")
       }
    }

    /**
     * Name comparison here counts case, unlike most lookups in this class.
     */
    override fun pauseLoader(placement: String) {
        placementLoaders?.forEach{
            if (it.placementName.equals(placement)){
                it.placementLoader?.pause()
                logger.verbose("Pause loader for placement ${it.placementName}")
            }
        }
    }

    /**
     * True when any network-ad entry has this name, ignoring case, even if its ad is null. The log
     * line is written whether or not the placement matches.
     */
    override fun isNetworkPlacement(placement: String): Boolean? {
        logger.verbose("Placement $placement has private tag list")
        placementNetworkAdModels?.forEach {
            if (placement.equals(it.placementName,true)){
                return true
            }
        }

        return false
    }

    /**
     * First returns the placement's own entry if it holds an ad, then the first "GLOBAL" entry's
     * ad, which may itself be null.
     */
    override fun getNetWorkPlacement(placement: String): NetworkAd? {
        if (placement.equals("GLOBAL", true ) == true){

            logger.verbose("Checking global tag list")
        }

        placementNetworkAdModels?.forEach{
            if (placement.equals(it.placementName,true) && it.networkAd != null){
                return it.networkAd
            }
        }
        placementNetworkAdModels?.forEach{
            if (("GLOBAL").equals(it.placementName,true) ){
                isGlobalTag = true
                logger.verbose("Ad Global used  ${placement}")
                return it.networkAd

            }

        }
        return null
    }

    /**
     * Case-sensitive lookup; returns the loader of the first matching entry, or null.
     */
    override fun getLoaderPlacement(placement: String?): AdLoader? {

        placementLoaders?.forEach{
           if (placement.equals(it.placementName,false)){
               return it.placementLoader
           }
        }

        return null
    }

    /**
     * Clears the placement's own entry or every "GLOBAL" entry, depending on the flag, and then
     * resets the isGlobalTag field either way.
     */
    override fun removeNetworkPlacement(placement: String, isGlobalTag: Boolean) {
        if (!(isGlobalTag)) {
            placementNetworkAdModels?.forEach {
                if (it.placementName.equals(placement, true)) {
                    it.networkAd = null
                }
            }
        }else {
            placementNetworkAdModels?.forEach {
                if (("GLOBAL").equals(it.placementName, true)) {
                    it.networkAd = null
                }
            }
        }
        this.isGlobalTag = false
    }

    override fun removeNetworkPlacements() {

        placementNetworkAdModels?.forEach{
            it.networkAd = null
        }

    }

    /**
     * Replaces any ad already in the matching entries without destroying it.
     */
    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {
        placementNetworkAdModels?.forEach{
            if (it.placementName.equals(networkAd.placementName,true)){
                it.networkAd = networkAd
            }
        }
    }

    /**
     * Buffer capacity is the total tag count of all placement models with this name. Two "home"
     * entries with 3 and 2 tags give 5. The same buffer instance feeds both the loader interceptor
     * list and the network-ad interceptors, so both report into one buffer.
     */
    override fun createMetricsBufferPlacement(placement: String) {
        var count = 0
        placementsModel?.forEach {
            if (placement.equals(it.placementName,true) && it.tagsPlacement != null){
                count = count.plus(it.tagsPlacement!!.size)
            }

        }
        val adLoaderMetricsBuffer = AdLoaderMetricsBuffer(count)
        val interceptAdLoader = listOf(adLoaderMetricsBuffer)
        val adNetworkInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.NATIVE_AD,
            networkRequestCounterConfigs,
            networkRequestTimeoutInSec,
            listOf(adLoaderMetricsBuffer)
        )

        placementMetricModels?.forEach{
            if (placement.equals(it.placementName,true)){
                it.adLoaderInterceptors = interceptAdLoader
                it.adLoaderMetrics = adLoaderMetricsBuffer
                it.networkAdInterceptors = adNetworkInterceptors
            }
        }


    }

    /**
     * Same own-or-GLOBAL choice as getPlacementAdLoaderMetricsBuffer: own entry when the placement
     * has a network-ad entry, otherwise "GLOBAL"; null when nothing matches.
     */
    override fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>? {
        if (isNetworkPlacement(placement)==true){
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName,true)) {
                    return it.networkAdInterceptors
                }
            }
        }else {
            placementMetricModels?.forEach {
                if (("GLOBAL").equals(it.placementName, true)) {
                    return it.networkAdInterceptors
                }

            }

        }

        return null
    }

    /**
     * Returns an empty list when no metrics entry matches, but throws if the matching entry's
     * interceptors are still null.
     */
    override fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor> {
        if (isNetworkPlacement(placement)==true){
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName,true)) {
                    return it.adLoaderInterceptors!!
                }
            }
        }else{
            placementMetricModels?.forEach {
                if (("GLOBAL").equals(it.placementName, true)) {
                    return it.adLoaderInterceptors!!
                }

            }

        }

        return emptyList()
    }

    /**
     * A placement with no network-ad entry gets the "GLOBAL" buffer, so its miss and impression
     * events report the shared metrics.
     */
    override fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer? {
        if (isNetworkPlacement(placement)==true){
            placementMetricModels?.forEach{
                if (placement.equals(it.placementName,true)){
                    return it.adLoaderMetrics
                }
            }
        }else{
            placementMetricModels?.forEach{
                if (("GLOBAL").equals(it.placementName,true)){
                    return it.adLoaderMetrics
                }

            }

        }
        return null
    }

    override fun destroyPlacementMetrics() {
        placementMetricModels?.forEach {
            it.networkAdInterceptors?.forEach{ model ->
                model.selfDestroy()
            }
            it.adLoaderInterceptors?.forEach{ model ->
                model.selfDestroy()
            }

        }
    }

    /**
     * Each loader is reset and then immediately fetched again; entries with no loader are skipped.
     */
    override fun resetLoadersPlacement() {
        placementLoaders?.forEach{
            it.placementLoader?.reset()
            it.placementLoader?.let { placementLoader ->
                logger.verbose("Restarting loader for placement ${it.placementName}")
                requestLoaderToFetchPlacement(placementLoader)
            }

        }
    }


    /**
     * Besides the click event, this sets the flag that stops setActivity from refreshing the
     * native view from then on.
     */
    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String) {
        sendEvent(
            this,
            eventDispatcher,
            logger,
            "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(AdTypeModel.NATIVE_AD, placement, networkAd, networkName)
        )
        isCLickNativeAlterView = true


    }

    /**
     * Recording the presented ad makes later tryToShow calls for this placement return false until
     * presentedAds is cleared.
     */
    override fun onAdOpened(networkAd: NetworkAd, placement: String, trigger: String, nativeAdFormat: String) {



        controllerListener.onFullscreenAdPresentationStart(this, placement)
        addPresentedAdVisible(PresentedAd(placement,networkAd))


           // Metrics come from the ad's load placement, which may be "GLOBAL", rather than from
           // the display placement.
           sendEvent(
                this,
                eventDispatcher,
                logger,
                "AdvertisingEvent_Impression",
                CustomEventHelper.buildImpressionParamMap(
                    AdTypeModel.NATIVE_AD,
                    placement,
                    networkAd,
                    getPlacementAdLoaderMetricsBuffer(networkAd.placementName.toString()),
                    adRevenueUsd?.let { BigDecimal(it.toString()).toPlainString() },
                    networkName
                )
            )
        placementVisible = placement
        triggerVisible = trigger
        nativeAdFormatVisible = nativeAdFormat


        // Marks the trigger as having shown an ad; resumeController registers the same stats with
        // false.
        AppEngine.instance().registerAdsTriggerStats(triggerName, placement, true)
        sendHasNativeAdAvailableReady(false)

    }


    /**
     * The metrics buffer is dereferenced with !!, so an ad whose load placement has no metrics
     * entry throws here.
     */
    override fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError,
        impressions: Int
    ) {

        logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        sendEvent(
            this,
            eventDispatcher,
            logger,
            "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildNativeAdImpressionParamMap(
                nativead,
                placement,
                networkAd,
                "",
                impressions,
                getPlacementAdLoaderMetricsBuffer(networkAd.placementName.toString())!!,
                null,
                 networkName
            )
        )
        controllerListener.onFullscreenAdPresentationError(this, placement)
        dismissProtectionIsPresenting = false
        // AppLovin native assets are cleaned whether the ad arrives directly or wrapped in an
        // interceptor.
        if(networkAd is AppLovinNativeAdNetworkAd){
            (networkAd).cleanAdNative()
        }else if (networkAd is InterceptableNetworkAd) {
            if (networkAd.networkAd is AppLovinNativeAdNetworkAd)
                networkAd.networkAd.cleanAdNative()
        }
        // With true, resetLoaderPlacement always resets and refetches the "GLOBAL" loader,
        // whatever the placement.
        resetLoaderPlacement(placement, true)
        resumePlacementsLoader(networkAd.placementName.toString())
        presentedAds.clear()
        // The GLOBAL loader is fetched again here as part of fetching every loader.
        reloadLoader()

    }

    private fun onRevenueUsd(usd: Double?) {
        adRevenueUsd = usd
    }

    private fun onNetworkName(name: String) {
        networkName = name
    }

    /**
     * Clears the visible-ad fields and isShowAd, so setActivity may refresh the view again. It
     * then resumes the other loaders and resets and refetches them through resumeController.
     */
    override fun onAdClosed(networkAd: NetworkAd, placement: String, trigger: String, nativeAdFormat: String) {
        logger.verbose("Ad closed")
        controllerListener.onFullscreenAdClosed(this, placement)
        dismissProtectionIsPresenting = false
        if(networkAd is AppLovinNativeAdNetworkAd){
            (networkAd).cleanAdNative()
        }
        else if (networkAd is InterceptableNetworkAd) {

            if (networkAd.networkAd is AppLovinNativeAdNetworkAd)
                networkAd.networkAd.cleanAdNative()
        }
        placementVisible = ""
        triggerVisible = ""
        nativeAdFormatVisible = ""
        isShowAd = false

        resumePlacementsLoader(networkAd.placementName.toString())
        resumeController(placement)


    }

    /**
     * Shared ending for close, hide and not-shown paths. The GLOBAL loader is reset, the presented
     * list is emptied so the placement can be shown again, and every loader is fetched.
     */
    private fun resumeController(placement: String){
        resetLoaderPlacement(placement, true)
        presentedAds.clear()
        AppEngine.instance().registerAdsTriggerStats(triggerName, placement, false)
        reloadLoader()
    }


    /**
     * isAdReady reflects only the "GLOBAL" slot, not the placement's own entry.
     */
    override fun onWillPresentAd(placement: String, trigger: String, nativeAdFormat: String) {

        val extras = hashMapOf(
            "triggerName" to trigger,
            "adPlacement" to placement,
            "isAdReady" to checkNetworkAdReady(),
            "adFormat" to nativead
        )
        sendEvent( controller = this,
            eventDispatcher,
            logger,
            "SmartAdsEvent_WillPresentAd",
            extras)

    }

    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        val extras = CustomEventHelper.buildTrackerRevenueParamMap(
            revenue = revenue,
            placement = placement,
            networkName = networkName,
            adUnitId = adUnitId
        )
        sendEvent( this, logger, eventDispatcher, extras)

    }


    /**
     * True only when some "GLOBAL" entry holds an ad.
     */
    fun checkNetworkAdReady() : Boolean{
        placementNetworkAdModels?.forEach {

            if (("GLOBAL").equals(it.placementName, true) && it.networkAd != null) {
                return true

            }

        }

        return false
    }
    /**
     * Matches the placement ignoring case and returns a new PresentedAd built from the stored
     * fields.
     */
    private fun checkIfAdIsPresent(placement: String) : PresentedAd?{

        for ( ad in presentedAds){
            if (ad.placementMap.equals(placement,true)){

                return PresentedAd(ad.placementMap, ad.presentedAd)

            }
        }
        return null
    }
    override fun onFailedToLoadAllTags() {
    }

    /**
     * Refetches all placement loaders and clears the native pause flag.
     */
    private fun reloadLoader(){
        requestLoaderToFetch()
        return
    }

    private fun addPresentedAdVisible (presentedAd : PresentedAd){
        presentedAds.add(presentedAd)
    }

    /**
     * The placement's own loader is chosen only when it has a network-ad entry and the flag is
     * false. Every caller in this class passes true, so the "GLOBAL" loader is the one reset and
     * fetched. A null loader skips the reset and makes the fetch a no-op.
     */
    private fun resetLoaderPlacement(placement: String, isGlobalTag: Boolean) {
        val loaderPlacement :AdLoader?

        if (isNetworkPlacement(placement)==true && !isGlobalTag) {

            loaderPlacement = getLoaderPlacement(placement)


        }else{

            loaderPlacement = getLoaderPlacement("GLOBAL")
        }

        loaderPlacement?.reset()
        requestLoaderToFetchPlacement(loaderPlacement)
        logger.verbose("Restarting loader for placement ${placement}")
    }

    /**
     * While true, setActivity does not refresh the native view; onAdClosed sets it back to false.
     */
    fun showAdView(isShowAd: Boolean){
        this.isShowAd = isShowAd

    }


}
