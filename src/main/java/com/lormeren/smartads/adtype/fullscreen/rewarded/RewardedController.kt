/*
 * Runs rewarded ads for a set of named placements. Each placement has its own loader, its own slot
 * for one ready ad and its own metrics buffer, and a placement named "GLOBAL" acts as the shared
 * fallback pool. At construction, createLoadPlacement builds a metrics buffer and a loader for
 * each placement model, and the loaders are then started, optionally after a delay. Loaded ads
 * come back through onAdLoaded into their placement's slot. tryToShow takes an ad from the
 * placement's own slot or from GLOBAL, empties that slot and pauses its loader. The presenter
 * callbacks then send analytics events and reset, refetch and resume the loaders.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenterListener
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
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.math.BigDecimal
import java.util.ArrayList

/**
 * The four placement lists are matched to each other by placement name, mostly without regard to
 * case, and "GLOBAL" is the fallback entry. startupDelay is in seconds. The lists are read and
 * changed in place but never replaced.
 */
class RewardedController(
    activity: Activity,
    controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance(),
    val tags: List<String>,
    val networks: List<String>,
    val rewardedTypes: List<String>,
    placements:List<String>,
    val retryIntervalInSec: Int,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: RewardedPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null,
    startupDelay: Long? = 0,
    private val placementsModel: ArrayList<PlacementModel>? = null,
    private val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    private val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    private val placementMetricModels: ArrayList<PlacementMetricModel>? = null
) : FullscreenAdTypeController(controllerListener),
    AdLoaderListener,
    RewardedPresenterListener,
AdLoaderPlacement
{
    // Event value of the rewarded format, used as the adFormat parameter of events.
    override val adFormat = AdTypeModel.REWARDED.eventValue
    // The ad chosen for the current show. setNetWorkAdPlacement sets it to the latest loaded ad,
    // tryToShow sets it and then clears it, and a presentation error clears it.
    var readyAd: NetworkAd? = null
        private set

    private val logger: SmartAdsLogger = logger
        ?: DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)
    var loader: AdLoader? = null
    val presenter: RewardedPresenter
    private var networkAds: List<NetworkAd>? = null
    // Click source of the current show. tryToShow sets it, the interaction events read it, and the
    // end of a presentation resets it to empty.
    private var showClickSource = ""
    // Latest revenue in USD pushed by NetWorkAdRevenue. It starts at 0.0, and the end and close
    // events send it as a plain decimal string.
    private var adRevenueUsd: Double? = 0.0
    // Set by getNetWorkPlacement when it falls back to the GLOBAL slot. removeNetworkPlacement
    // sets it back to false, so it is only meaningful between those two calls inside tryToShow.
    private var isGlobalTag = false
    // Set when a network's ad activity is seen during a presentation. checkControllerConsistency
    // needs it before it can fire a close, and the end or failure of a presentation clears it.
    private var dismissProtectionIsPresenting = false
    // Placements with a show in progress. tryToShow ignores a placement that is listed here, which
    // blocks a double trigger.
    private var placementShows: ArrayList<String> = ArrayList()
    // Network name pushed by NetWorkAdRevenue and attached to the interaction events.
    private var networkName: String = ""
    internal var adLoaderMetrics : AdLoaderMetricsBuffer ?= null

    init {
        // At least one network name or one placement slot model is required, otherwise
        // construction fails.
        if (networks.isNullOrEmpty() && (placementNetworkAdModels.isNullOrEmpty())) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }

        this.logger.verbose("Initializing ${javaClass.simpleName}")

        this.placements = placements


        // A presenter that is passed in is used as given. Otherwise one is built with this
        // controller as its listener, so the presentation callbacks below arrive here.
        this.presenter = presenter ?: RewardedPresenter(activity, this)
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            try {
                // Loaders must exist before any fetch, because requestLoaderToFetch only calls
                // fetch on loaders already stored in placementLoaders.
                createLoadPlacement()
                if (startupDelay != null && startupDelay > 0) {
                    this.logger.verbose("Aguardando ${startupDelay}s antes de iniciar ${javaClass.simpleName}")
                    // The delay is turned into milliseconds, so a startupDelay of 5 waits 5000 ms.
                    // If AdTypeManager.instance is null when the timer fires, no fetch is started.
                    runDelayed(this, {
                        if (AdTypeManager.instance != null) {
                            this.logger.verbose("Delay de ${startupDelay}s atigindo, inicializando ${javaClass.simpleName}")
                            requestLoaderToFetch()
                        }
                    }, startupDelay * 1000)
                } else {
                    this.logger.verbose("Inicializando ${javaClass.simpleName} sem delay")
                    requestLoaderToFetch()
                }
            } catch (e: Exception) {
                this.logger.error("${e.message}")
                e.printStackTrace()
            }
        }
    }

    // Scans the slots in list order and returns true at the first slot whose ad reports isLoaded.
    // If the flag is set and the scan reaches the last model without a match, the availability
    // event is sent as false, all slots are cleared and every loader is reset and refetched. An
    // empty or null list returns false and resets nothing.
    fun checkNetworkAdReady(resetLoaderIfAdExpired: Boolean): Boolean {
        var isReady = false
        placementNetworkAdModels?.let { placementNetworkAdModels ->
            for (placement in placementNetworkAdModels) {
                if (null != placement.networkAd) {
                    if (placement.networkAd!!.isLoaded()) {
                        isReady = true
                        break
                    }
                }

                // Reached only while no ready placement has been found. Once the last placement
                // has been checked without one, every placement slot is cleared and all loaders
                // are reset.
                if (resetLoaderIfAdExpired && placement === placementNetworkAdModels.last()) {
                    logger.verbose("Ad is not loaded (probably expired). Restarting loader...")
                    sendHasRewardedVideoAvailableReady(false)
                    removeNetworkPlacements()
                    reloadLoader()
                }
            }
        }
        return isReady
    }

    // Shows an ad for a placement. The will-present event is always sent first, even when the
    // placement is then ignored as already showing. The ad is taken from the placement's own slot,
    // or from GLOBAL when the placement has no slot model of its own. getNetWorkPlacement can also
    // fall back to GLOBAL on its own and set isGlobalTag.
    fun tryToShow(placement: String, clickSource: String, triggerName: String) {
        onWillPresentAd(placement, triggerName)

        logger.debug("Trying to show ad [placement = $placement] [clickSource = $clickSource]")

        if (isIgnoreValidateFiredPlacement(placement)) {
            logger.verbose("(WARNING) IGNORING placement: $placement")
        } else {
            addValidateFiredPlacement(placement)

            // For example, with slots "shop" and "GLOBAL", placement "shop" reads its own slot
            // first and then GLOBAL. Placement "menu" has no slot model, so it reads only GLOBAL.
            this.readyAd = if (isNetworkPlacement(placement) == true) {
                logger.verbose("Placement $placement has private tag list")
                getNetWorkPlacement(placement)
            } else {
                logger.verbose("Placement $placement does not have a private tag list")
                getNetWorkPlacement("GLOBAL")
            }
            if (readyAd == null) {
                if (isNetworkPlacement(placement) == true) {
                    logger.debug("Private tag list has no ads ready to be presented")
                } else {
                    logger.debug("No ad ready to be presented! Impression missed!")
                }
                // Unblocks the placement so that a later trigger can retry.
                placementShows.remove(placement)
                // The impression-miss event and the trigger stats are only sent once the AppLovin
                // SDK reports that it is initialized for the manager's activity.
                if (AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized) {
                    sendEvent(
                        this, eventDispatcher, logger,
                        "AdvertisingEvent_ImpressionMiss",
                        CustomEventHelper.buildImpressionMissParamMap(
                            null,
                            AdTypeModel.REWARDED,
                            placement,
                            ConnectionHelper.connectionStatus,
                            getPlacementAdLoaderMetricsBuffer(placement)
                        )
                    )
                    AppEngine.instance().registerAdsTriggerStats(triggerName, placement, false)
                }
            }

            this.showClickSource = clickSource
            readyAd?.let {
                // isGlobalTag was just set by getNetWorkPlacement, so the slot that is emptied and
                // the loader that is paused are the ones the ad came from.
                removeNetworkPlacement(placement, isGlobalTag)
                presenter.show(readyAd!!, placement)
            }
            // The slot is emptied just before the ad is handed to the presenter, so the same ad is
            // never shown twice. removeNetworkPlacement also pauses that placement's loader until
            // the presentation ends, and a presentation error met at once still resets it.
            this.readyAd = null

            // Availability is reported as false after every attempt that is not ignored, whether
            // or not an ad was shown.
            sendHasRewardedVideoAvailableReady(false)
        }
    }

    // Posts a fetch for every placement loader onto the UI thread. Placements whose loader is
    // still null are skipped.
    override fun requestLoaderToFetch() {
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            placementLoaders?.let { placementLoaders ->
                for (placementLoader in placementLoaders) {
                    placementLoader.placementLoader?.fetch()
                    logger.verbose("Starting loader for placement ${placementLoader.placementName}")
                }
            }
        }
    }

    // For each placement model, the metrics buffer must be built before createNetWorkAd, because
    // that method reads the placement's interceptors from placementMetricModels. The loader is
    // then stored in every loader model whose name matches, and this match is case-sensitive.
    // Name, tags and networks must be non-null on each model.
    override fun createLoadPlacement() {
        placementsModel?.let { placements ->
            for (placement in placements) {
                logger.verbose("Creating loader for placement ${placement.placementName}")
                createMetricsBufferPlacement(placement.placementName!!)
                val loader = createNetWorkAd(
                    placement.tagsPlacement!!, placement.netWorksPlacement!!,
                    placement.placementName!!
                )

                placementLoaders?.let { placementLoaders ->
                    for (placementLoader in placementLoaders) {
                        if (placementLoader.placementName.equals(placement.placementName)) {
                            placementLoader.placementLoader = loader
                        }
                    }
                }
            }
        }
    }

    // Resets every loader and then fetches them all again. A reset alone would leave them idle.
    private fun reloadLoader() {
        resetLoaders()
        requestLoaderToFetch()
    }

    override fun pause() {
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            pausePlacementsLoader()
        }
    }

    override fun resume() {
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            resumePlacementsLoader()
        }
    }

    override fun destroy() {
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            logger.verbose("Destroying Rewarded structure (controller, presenter and loader)")
            destroyPlacementsLoaders()
            presenter.destroy()
            destroyPlacementMetrics()
            networkAds?.forEach(NetworkAd::selfDestroy)
        }
    }

    /**
     * Two seconds after an activity change, checks whether the app is back in the foreground
     * while an ad is still marked as presenting, and if so fires [RewardedPresenter.onNetworkAdClosed].
     *
     * @param activity the activity to be checked
     */
    override fun setActivity(activity: Activity) {
        runDelayed(this, { checkControllerConsistency(activity) }, 2000)
    }

    // Detects a close the network never reported, in two steps. Seeing a network ad activity while
    // the presenter is presenting arms the flag. A later activity that contains an "ad_container"
    // view, while still presenting, then closes the presented ad through the presenter.
    private fun checkControllerConsistency(activity: Activity) {
        if (presenter.isPresenting()) {
            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }
            if (dismissProtectionIsPresenting && hasViewWithName(activity, "ad_container")) {
                presenter.presentedAd?.let {
                    logger.verbose("App foreground identified! Firing 'onNetworkAdClosed' event")
                    presenter.onNetworkAdClosed(it)
                }
            }
        }
    }

    /**
     * Stores a loaded ad in the model of its placement.
     *
     * @param networkAd the loaded ad
     */
    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {
        // Placement names match without regard to case. Every matching model gets the ad, and
        // readyAd always points to the last ad stored.
        placementNetworkAdModels?.let { placementNetworkAdModels ->
            for (placement in placementNetworkAdModels) {
                if (placement.placementName.equals(networkAd.placementName, true)) {
                    placement.networkAd = networkAd
                    readyAd = networkAd
                }
            }
        }
    }

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        logger.verbose("Placement ${networkAd.placementName} loaded an ad!")
        setNetWorkAdPlacement(networkAd)
    }

    // A tap that leaves the app is sent as the rewarded-click event.
    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int) {
        sendAdInteractionEvent("AdvertisingEvent_RewardedVideoClick", networkAd, placement, impressions)
    }

    // Tells the controller listener that the presentation started, records trigger stats and sends
    // the start event with the placement's metrics.
    override fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int) {
        controllerListener?.onFullscreenAdPresentationStart(this, placement)
        AppEngine.instance().registerAdsTriggerStats(this.triggerName, placement, false)
        sendRewardedVideoStartEvent(networkAd, placement, impressions)
    }

    // Handles a failed show. It unblocks the placement, clears readyAd and every slot (not only
    // the failed one), sends an impression miss with the error's reason and clears the
    // presentation state. The loaders are then handled in order: the placement's loader is reset
    // and refetched, all other loaders are resumed, and finally every loader is reset and
    // refetched by reloadLoader.
    override fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        placementShows.remove(placement)

        this.readyAd = null
        placementNetworkAdModels?.let { placementNetworkAdModels ->
            for (model in placementNetworkAdModels) {
                model.networkAd = null
            }
        }

        sendEvent(
            this, eventDispatcher, logger,
            "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildImpressionMissParamMap(
                networkAd,
                AdTypeModel.REWARDED,
                placement,
                ConnectionHelper.connectionStatus,
                getPlacementAdLoaderMetricsBuffer(placement),
                error.type.eventReasonToMiss
            )
        )

        dismissProtectionIsPresenting = false
        showClickSource = ""

        resetLoaderPlacement(placement,isGlobalTag)

        resumePlacementsLoader(placement)

        reloadLoader()
    }

    // A rewarded finish sends the end event with revenue, and a non-rewarded finish sends the quit
    // event without it. Every placement is unblocked and the listener gets the reward flag and the
    // revenue string. The loader the ad came from is then reset and refetched, and the rest are
    // resumed.
    override fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean) {
        val eventName = if (shouldReward) "AdvertisingEvent_RewardedVideoEnd" else "AdvertisingEvent_RewardedVideoQuit"

        // Clears the whole in-progress list, not just this placement.
        removeValidateFiredPlacement(placement)
        sendAdInteractionEvent(eventName, networkAd, placement, impressions)

        controllerListener?.onFullscreenAdClosed(
            this,
            placement,
            shouldReward,
            adRevenueUsd?.let { BigDecimal(it.toString()).toPlainString() }
        )

        dismissProtectionIsPresenting = false
        showClickSource = ""

        // An ad whose own placement name is GLOBAL always resets the GLOBAL loader. Otherwise the
        // choice depends on isGlobalTag, which removeNetworkPlacement has usually already reset to
        // false.
        if (networkAd.placementName.equals("GLOBAL",true)){
            resetLoaderPlacement(placement,true)
        }else{
            resetLoaderPlacement(placement,isGlobalTag)
        }


        // Resumes every loader except the one named after the ad's placement, which was just reset
        // and refetched above.
        resumePlacementsLoader(networkAd.placementName.toString())


    }

    // A cached AppLovin ad is reported as rewarded availability being true.
    override fun onCacheNetWorkAppLovin(networkAd: NetworkAd) {

        sendHasRewardedVideoAvailableReady(true)

    }


    // Builds the revenue parameter map from the network callback and sends it through the
    // sendEvent overload that takes a map without an event name.
    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        val parameterMap =
            CustomEventHelper.buildTrackerRevenueParamMap(
                revenue,
                placement,
                networkName,
                adUnitId
            )
        sendEvent(this, logger, eventDispatcher, parameterMap)
    }



    // Sends the availability event with its single isAdReady flag.
    private fun sendHasRewardedVideoAvailableReady(isAdReady: Boolean) {
        val parametersMap = hashMapOf("isAdReady" to isAdReady)
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_RewardedVideoAvailability", parametersMap)
    }

    // Only the end event carries the revenue string. Click and quit events use the map without
    // revenue.
    private fun sendAdInteractionEvent(eventName: String, ad: NetworkAd, placement: String, impressions: Int) {
        if (eventName == "AdvertisingEvent_RewardedVideoEnd") {
            val parameterMap = CustomEventHelper.buildRewardedParamMapNetWorkName(
                placement,
                ad,
                showClickSource,
                impressions,
                adRevenueUsd?.let { BigDecimal(it.toString()).toPlainString() },
                networkName
            )
            sendEvent(this, eventDispatcher, logger, eventName, parameterMap)
        } else {
            val parameterMap = CustomEventHelper.buildRewardedParamNotRevenueUsdUsdMap(
                placement,
                ad,
                showClickSource,
                impressions,
                networkName
            )
            sendEvent(this, eventDispatcher, logger, eventName, parameterMap)
        }
    }

    // The metrics buffer is looked up by the ad's own placement name. If neither that placement
    // nor GLOBAL has a metrics model, the !! throws.
    private fun sendRewardedVideoStartEvent(ad: NetworkAd, placement: String, impressions: Int) {
        val parameterMap = CustomEventHelper.buildRewardedImpressionParamMap(
            placement,
            ad,
            showClickSource,
            impressions,
            getPlacementAdLoaderMetricsBuffer(ad.placementName.toString())!!,
            networkName
        )
        sendEvent(this, eventDispatcher, logger, "AdvertisingEvent_RewardedVideoStart", parameterMap)
    }

    // Checks readiness without resetting loaders, so sending this event never clears slots.
    private fun onWillPresentAd(placementName: String, customEventTagName: String) {
        val parameterMap = hashMapOf(
            "triggerName" to customEventTagName,
            "adPlacement" to placementName,
            "isAdReady" to checkNetworkAdReady(false),
            "adFormat" to AdTypeModel.REWARDED.eventValue
        )
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_WillPresentAd", parameterMap)
        AppEngine.instance().registerAdsTriggerStats(customEventTagName, placementName, false)
    }

    // Uses the placement's own loader only when it has a slot model and the ad did not come from
    // GLOBAL; otherwise the GLOBAL loader is used. The loader is reset and then fetched. When no
    // loader is found, both calls do nothing.
    private fun resetLoaderPlacement(placement: String,isGlobalTag: Boolean) {
        //reinicia loader
        val loader = if (isNetworkPlacement(placement) == true && isGlobalTag == false) {
            getLoaderPlacement(placement)
        } else {
            getLoaderPlacement("GLOBAL")
        }
        loader?.reset()
        requestLoaderToFetchPlacement(loader)
    }

    // The fetch always runs on the UI thread of the current activity.
    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        var context = AppEngine.instance().currentActivity
        runOnUIThread(context) {
            loader?.fetch()
        }
    }

    // Builds the network ads for one placement with that placement's interceptors and the
    // presenter as viewer, wraps them in a RegularAdLoader that reports back to this controller,
    // and adds the placement's loader interceptors. Each call replaces networkAds, so the field
    // holds the list built most recently, and destroy iterates that field.
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String?) : AdLoader? {
        logger.verbose("---> Loader Policy Definitions Start ($placementName)")
        networkAds =
            ControllerHelper.createNetworkAds(
                adType = AdTypeModel.REWARDED,
                networks = networks,
                tags = tags,
                interceptors = getPlacementNetworkAdInterceptor(placementName!!)!!,
                viewerListener = presenter,
                rewardedTypes = rewardedTypes,
                placementName = placementName,
                revenueListener = NetWorkAdRevenue()
            )
        val regularAdLoader =
            RegularAdLoader(
                networkAds!!,
                retryIntervalInSec,
                false,
                this,
                AdTypeModel.REWARDED
            )
        var interceptableAdLoader = InterceptableAdLoader(regularAdLoader, getPlacementadLoaderInterceptors(placementName))
        logger.verbose("---> Loader Policy Definitions End ($placementName)")
        return interceptableAdLoader
    }

    override fun pausePlacementsLoader() {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                placementLoader.placementLoader?.pause()
            }
        }
    }

    // Names are compared without regard to case. The loader named after the placement is the only
    // one left untouched.
    override fun resumePlacementsLoader(placement: String) {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                if (!placementLoader.placementName.equals(placement, true)) placementLoader.placementLoader?.resume()
            }
        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                placementLoader.placementLoader?.resume()
            }
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                placementLoader.placementLoader?.destroy()
                logger.verbose("Destroy loader for placement ${placementLoader.placementName}")
            }
        }
    }

    // Running out of tags triggers no action here.
    override fun onFailedToLoadAllTags() {
    }

    private fun onNetworkName(networkName: String) {
        this.networkName  = networkName
    }

    private fun resetLoaders() {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                placementLoader.placementLoader?.reset()
                logger.verbose("Restarting loader for placement ${placementLoader.placementName}")
            }
        }
    }

    // Pauses only loaders whose name equals the placement. This comparison is case-sensitive,
    // unlike the slot lookups.
    override fun pauseLoader(placement: String) {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                if (placementLoader.placementName.equals(placement)){
                    placementLoader.placementLoader?.pause()
                    logger.verbose("Pause loader for placement ${placementLoader.placementName}")
                }

            }
        }
    }

    // Returns true when a slot model has this name, ignoring case, and false otherwise. It never
    // returns null.
    override fun isNetworkPlacement(placement: String): Boolean? {
        placementNetworkAdModels?.let { placements ->
            for (model in placements){
                if (placement.equals(model.placementName,true)){
                    return true
                }
            }
        }
        return false
    }

    // Returns the placement's own ad if its slot holds one. Otherwise it returns whatever the
    // GLOBAL slot holds and sets isGlobalTag, even when that slot is empty. For example, with
    // "shop" empty and GLOBAL holding ad A, the call for "shop" returns A with the flag set. With
    // both slots empty it returns null, but the flag is still set.
    override fun getNetWorkPlacement (placement: String) :NetworkAd?{
        if (placement.equals("GLOBAL",true)){
            logger.verbose("Checking global tag list")
        }
        isGlobalTag = false
        placementNetworkAdModels?.let { placements ->
            for (model in placements){
                if (placement.equals(model.placementName,true) && model.networkAd != null){
                    return model.networkAd
                }
            }
        }
        placementNetworkAdModels?.let { placements ->
            for (model in placements){
                if ("GLOBAL".equals(model.placementName,true)){
                    isGlobalTag = true
                    logger.verbose("Ad Global used  $placement")
                    return model.networkAd
                }
            }
        }
        return null
    }

    // Case-sensitive lookup of a loader by name. Returns null when no model matches.
    override fun getLoaderPlacement (placement: String?) :AdLoader? {
        placementLoaders?.let { placements ->
            for (model in placements){
                if (placement.equals(model.placementName)){
                    return model.placementLoader
                }
            }
        }
        return null
    }
    // Empties the slot that was used and pauses its loader: the named placement's slot when the
    // flag is false, or the GLOBAL slot when it is true. It always ends by clearing the
    // isGlobalTag field.
    override fun removeNetworkPlacement(placement: String,isGlobalTag: Boolean) {
        if (isGlobalTag == false) {
            placementNetworkAdModels?.let { placements ->
                for (model in placements) {
                    if (model.placementName.equals(placement, true)) {
                        model.networkAd = null
                    }
                }
            }
            pauseLoader(placement)
        } else {
            placementNetworkAdModels?.let { placements ->
                for (model in placements) {
                    if ("GLOBAL".equals(model.placementName, true)) {
                        model.networkAd = null
                    }
                }
            }
            pauseLoader("GLOBAL")
        }
        this.isGlobalTag = false
    }
    // Empties every slot but leaves the loaders as they are.
    override fun removeNetworkPlacements(){
        placementNetworkAdModels?.let { placements ->
            for (placement in placements) {
                placement.networkAd = null
            }
        }

    }

    // Sizes the buffer by the tag count of the models with this name. For example, one model with
    // three tags gives AdLoaderMetricsBuffer(3). The same buffer serves as the only loader
    // interceptor and is passed to the network interceptor builder. All three values are stored on
    // each matching metrics model.
    override fun createMetricsBufferPlacement(placement: String){
        var adCount = 0
        placementsModel?.let { placements ->
            for (model in placements){
                var tags = model.tagsPlacement
                if (placement.equals(model.placementName,true) && tags != null){
                    adCount += tags.size
                }
            }
        }
        var buffer =  AdLoaderMetricsBuffer(adCount)
        val adLoaderInterceptors = listOf(buffer)
        val networkAdInterceptors  = ControllerHelper.buildNetworkAdInterceptorList(
            adType = AdTypeModel.REWARDED,
            networkRequestCounterConfigs = networkRequestCounterConfigs,
            networkRequestTimeout = networkRequestTimeoutInSec,
            interceptors = adLoaderInterceptors
        )
        placementMetricModels?.let { placements ->
            for (model in placements){
                if (placement.equals(model.placementName,true)){
                    model.adLoaderInterceptors = adLoaderInterceptors
                    model.adLoaderMetrics = buffer
                    model.networkAdInterceptors = networkAdInterceptors
                }
            }
        }
    }

    // Placements with a slot model use their own metrics model, and any other placement uses
    // GLOBAL's. An empty list comes back when no model matches.
    override fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>? {
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if (placement.equals(model.placementName,true)){
                        return model.networkAdInterceptors
                    }
                }
            }
        }else{
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if ("GLOBAL".equals(model.placementName,true)){
                        return model.networkAdInterceptors
                    }
                }
            }
        }
        return emptyList()
    }
    // Called only through NetWorkAdRevenue.
    private fun onRevenueUsd(revenueUsd: Double?) {
        this.adRevenueUsd = revenueUsd
    }
    // Same lookup rule as the network interceptors. The !! requires that
    // createMetricsBufferPlacement has already filled the matching model.
    override fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor>{
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if (placement.equals(model.placementName,true)){
                        return model.adLoaderInterceptors!!
                    }
                }
            }
        }else{
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if ("GLOBAL".equals(model.placementName,true)){
                        return model.adLoaderInterceptors!!
                    }
                }
            }
        }
        return emptyList();
    }
    // Same lookup rule. Returns null when no metrics model matches, which
    // sendRewardedVideoStartEvent does not accept.
    override fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer?{
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if (placement.equals(model.placementName,true)){
                        return model.adLoaderMetrics
                    }
                }
            }
        }else{
            placementMetricModels?.let { placements ->
                for (model in placements){
                    if ("GLOBAL".equals(model.placementName,true)){
                        return model.adLoaderMetrics
                    }
                }
            }
        }
        return null;
    }
    // Destroys every interceptor held by every metrics model, both network and loader lists.
    override fun destroyPlacementMetrics(){
        placementMetricModels?.let { placements ->
            for (placement in placements){
                placement.networkAdInterceptors?.let {
                    for (action in it) {
                        action.selfDestroy()
                    }
                }

                placement.adLoaderInterceptors?.let {
                    for (action in it) {
                        action.selfDestroy()
                    }
                }
            }
        }
    }
    // Resets every loader and posts a fetch for each loader that exists.
    override fun resetLoadersPlacement() {
        placementLoaders?.let { placementLoaders ->
            for (placementLoader in placementLoaders) {
                placementLoader.placementLoader?.reset()
                placementLoader.placementLoader?.let {
                    logger.verbose("Restarting loader for placement ${placementLoader.placementName}")
                    requestLoaderToFetchPlacement(it)
                }
            }
        }
    }
    // Exact, case-sensitive match against the in-progress placements.
    private fun isIgnoreValidateFiredPlacement(placement: String): Boolean {
        var isIgnore = false
        if (placementShows.isNotEmpty()) {
            for (i in placementShows){
                if (i == placement){
                    isIgnore = true
                    break
                }
            }
        }
        return isIgnore
    }
    private fun addValidateFiredPlacement(placement: String) {
        placementShows.add(placement)
    }
    // The clear empties the list after the remove. For example, with "shop" and "menu" both
    // blocked, finishing "shop" unblocks "menu" as well.
    private fun removeValidateFiredPlacement(placement: String) {
        placementShows.remove(placement)
        placementShows.clear()
    }

    // Forwards the revenue and network name reported for an ad into the controller fields that the
    // later events read.
    inner class NetWorkAdRevenue: RevenueListener {
        override fun requestRevenueUsd(adRevenueUsd: Double?) {
            this@RewardedController.onRevenueUsd(adRevenueUsd)
        }

        override fun requestNetworkName(networkName: String?) {
            // A null name is stored as the text "null", because toString on a null reference
            // returns that string.
            this@RewardedController.onNetworkName(networkName.toString())
        }

    }


}
