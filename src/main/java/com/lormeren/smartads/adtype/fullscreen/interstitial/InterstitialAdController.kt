/*
 * Runs interstitial ads per placement. Each configured placement, plus a shared "GLOBAL" one, gets
 * its own ad loader, metrics buffer and slot for a loaded NetworkAd, all kept in the placement
 * lists passed to the constructor and matched by name. Loaders report loaded ads through
 * onAdLoaded, which stores each ad in its slot. tryToShow takes the placement's own ad or falls
 * back to the GLOBAL slot, hands it to the presenter, empties that slot and pauses its loader.
 * Presenter callbacks send impression, click and miss events, then reset and refetch the loader
 * that served the ad. Loader work runs on the UI thread of the current activity, and the
 * isGlobalTag flag and the fired-placement list carry state from a show to its callbacks.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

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
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenterListener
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

/**
 * Needs networks or placementNetworkAdModels to be non-empty, or init throws. The placement lists
 * are shared, mutable state: the controller fills in and clears fields on their entries but never
 * replaces the lists themselves.
 */
class InterstitialAdController(
    activity: Activity,
    controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    val tags: List<String>?,
    val networks: List<String>?,
    placements: List<String>,
    displayProbabilities: List<Int>,
    eventsToEnable: Int,
    cooldownInSec: Int,
    val retryIntervalInSec: Int,
    val retryIntervalWithAdInSec: Int,
    val satisfactionPolicies: List<SatisfactionPolicy>,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: InterstitialPresenter? = null,
    loader: CrazyfallAdLoader? = null,
    logger: SmartAdsLogger? = null,
    startupDelay: Long? = 0,
    private val placementsModel: ArrayList<PlacementModel>? = null,
    private val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    private val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    private val placementMetricModels: ArrayList<PlacementMetricModel>? = null
) :
    FullscreenAdTypeController(controllerListener),
    AdLoaderListener, InterstitialPresenterListener, AdLoaderPlacement {

    /**
     * When non-null, createNetWorkAd returns this loader for every placement instead of building a
     * new interceptable CrazyfallAdLoader.
     */
    var loader: AdLoader? = null
    var adLoaderMetrics: AdLoaderMetricsBuffer? = null
    val presenter: InterstitialPresenter
    /**
     * Set by tryToShow to the ad about to be shown, and set back to null as soon as the presenter
     * has taken it.
     */
    var readyAd: NetworkAd? = null
        private set
    override val adFormat: String = AdTypeModel.INTERSTITIAL.eventValue

    /**
     * Becomes true once checkControllerConsistency sees a network activity while an ad is
     * presenting. onAdClosed and onAdPresentationError set it back to false.
     */
    private var dismissProtectionIsPresenting: Boolean = false

    private val logger: SmartAdsLogger
    /**
     * Overwritten by every createNetWorkAd call, so after createLoadPlacement it holds only the
     * network ads of the last placement built. destroy calls selfDestroy on these.
     */
    private var networkAds: List<NetworkAd>? = null
    /**
     * Names of placements whose ad is on screen. An exact-match entry makes tryToShow reject that
     * placement until the ad closes or fails.
     */
    private var placementShows: ArrayList<String> = ArrayList()

    private var adLoaderInterceptors: List<AdLoaderInterceptor>? = null
    private var networkAdInterceptors: List<NetworkAdInterceptor>? = null
    /**
     * Latest revenue reported through NetWorkAdRevenue, sent with the next impression event. It
     * starts at 0.0.
     */
    private var adRevenueUsd: Double? = 0.0
    /**
     * Latest network name reported through NetWorkAdRevenue, used in click and impression events.
     * It stays empty until something is reported.
     */
    private var networkName = ""

    /**
     * True when getNetWorkPlacement took the ad from the GLOBAL slot. It is reset at the start of
     * each getNetWorkPlacement call and at the end of removeNetworkPlacement.
     */
    private var isGlobalTag: Boolean = false

    init {
        this.logger =
            logger
                ?: DefaultLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue)

        // With no networks and no private placement ad models there is nothing to load, so
        // construction fails here.
        if (networks.isNullOrEmpty() && placementNetworkAdModels.isNullOrEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${this.javaClass.simpleName}")

        this.logger.verbose("PlacementsModel : " + placementsModel?.size)

        this.placements = placements
        this.logger.verbose(placements.toString())


       // A presenter built here gets this controller as its listener, which routes onAdOpened,
       // onAdClosed and onAdPresentationError back to this class.
       this.presenter = presenter ?: InterstitialPresenter(
            activity,
            placements,
            displayProbabilities,
            eventsToEnable,
            cooldownInSec,
            this
        )

        // Setup runs on the UI thread of the activity AppEngine reports as current, which may
        // differ from the activity passed to the constructor.
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
                runOnUIThread(activityMain) {
           try {
               // Loaders must be in placementLoaders before requestLoaderToFetch walks them, so
               // creation always comes first, even when fetching is delayed.
               createLoadPlacement()
               if ((startupDelay != null) && (startupDelay > 0)) {
                   this@InterstitialAdController.logger.verbose("Aguardando $startupDelay" + "s antes de iniciar ${this.javaClass.simpleName}")
                   // startupDelay is in seconds: a value of 5 schedules the callback after 5 *
                   // 1000 = 5000 ms. Fetching then starts only if AdTypeManager.instance is still
                   // set at that moment.
                   runDelayed(
                       {
                           if (AdTypeManager.instance != null) {
                               this@InterstitialAdController.logger.verbose("Delay de $startupDelay" + "s atigindo, inicializando ${this.javaClass.simpleName}")
                               requestLoaderToFetch()
                           }
                       },
                       startupDelay * 1000
                   ) // Milliseconds
               } else {
                   this@InterstitialAdController.logger.verbose("Inicializando ${this.javaClass.simpleName} sem delay")
                   requestLoaderToFetch()
               }
           }catch (e: Exception) {
               this@InterstitialAdController.logger.error(e.message.toString())
               e.printStackTrace()
           }
        }
    }

    /**
     * Returns true only when an ad was handed to the presenter. A placement already on screen is
     * rejected first. Every other attempt is counted toward the presenter's event threshold before
     * canShow is asked, so attempts that canShow refuses still count.
     */
    fun tryToShow(placement: String): Boolean {
        logger.debug("Trying to show ad [placement = $placement]")

        if (this.isIgnoreValidateFiredPlacement(placement)) {
            this.logger.verbose("(WARNING) IGNORING placement: " + placement)
            return false
        }

        presenter.incrementEventsToEnable()

        if (!presenter.canShow(placement)) return false

        // Placements without a private tag list fall back to the global one
        readyAd = if (this.isNetworkPlacement(placement) == true) {
            this.getNetWorkPlacement(placement)
        } else {
            this.logger.verbose("Placement " + placement + " does not have a private tag list")
            this.getNetWorkPlacement("GLOBAL")
        }

        if (readyAd == null) {
            if (this.isNetworkPlacement(placement) == true) {
                this.logger.debug("Private tag list has no ads ready to be presented")
            } else {
                this.logger.debug("No ad ready to be presented! Impression missed!")
            }
            // The miss event and trigger stats are recorded only when the AppLovin SDK reports
            // itself initialized. This check needs AdTypeManager.instance and its activity to be
            // non-null.
            if (AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized()) {
                sendEvent(
                    this,
                    eventDispatcher,
                    logger,
                    "AdvertisingEvent_ImpressionMiss",
                    CustomEventHelper.buildImpressionMissParamMap(
                        adType = AdTypeModel.INTERSTITIAL,
                        placement = placement,
                        connectionStatus = ConnectionHelper.connectionStatus,
                        adLoaderMetrics = getPlacementAdLoaderMetricsBuffer(placement)
                    )
                )
                AppEngine.instance().registerAdsTriggerStats(triggerName, placement, false)
            }
            return false
        }

        // The order below matters. removeNetworkPlacement reads isGlobalTag, which was set by
        // getNetWorkPlacement above, and it clears that flag once done. The placement is then
        // marked as fired, so a repeat tryToShow with the same name is rejected until onAdClosed
        // or onAdPresentationError removes the mark.
        presenter.show(placement, readyAd!!)
        readyAd = null
        removeNetworkPlacement(placement, this.isGlobalTag)
        this.addValidateFiredPlacement(placement)
        return true
    }

    /**
     * Accepts a null loader, in which case the fetch is skipped.
     */
    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
        runOnUIThread(activityMain) {
            loader?.fetch()
        }
    }

    /**
     * Starts every placement loader, GLOBAL included, on the UI thread. Entries whose loader was
     * never created are skipped.
     */
    override fun requestLoaderToFetch() {
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
        runOnUIThread(activityMain) {
            placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
                placementLoaderModel.placementLoader?.fetch()
                this@InterstitialAdController.logger.verbose("Starting loader for placement ${placementLoaderModel.placementName}")
            }
        }
    }

    /**
     * Builds one loader per entry in placementsModel and attaches it to the placementLoaders entry
     * with the same name.
     */
    override fun createLoadPlacement() {
        placementsModel?.forEach { placementModel ->
            this.logger.verbose("Creating loader for placement ${placementModel.placementName}")
            // Metrics must come first. createNetWorkAd reads this placement's network ad
            // interceptors with a non-null assertion, and they stay null until this call fills
            // them.
            this.createMetricsBufferPlacement(placementModel.placementName!!)
            val adLoader = this.createNetWorkAd(
                placementModel.tagsPlacement!!,
                placementModel.netWorksPlacement!!,
                placementName = placementModel.placementName!!
            )
            // The loader is attached to every placementLoaders entry whose name matches exactly,
            // case included. If no entry matches, the loader is built but never stored.
            placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
                if (placementLoaderModel.placementName.equals(placementModel.placementName, false)) {
                    placementLoaderModel.placementLoader = adLoader
                }
            }

        }
    }

    /**
     * Placement names not found in placementNetworkAdModels take their network ad interceptors
     * from the GLOBAL metrics entry.
     */
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String?): AdLoader {
        logger.verbose("---> Loader Policy Definitions Start ($placementName)")

        this.networkAds = ControllerHelper.createNetworkAds(
            AdTypeModel.INTERSTITIAL,
            networks,
            tags,
            getPlacementNetworkAdInterceptor(placementName!!)!!,
            presenter,
            placementName = placementName,
            revenueListener = NetWorkAdRevenue()
        )
        // The CrazyfallAdLoader reports to this controller and is wrapped so that the placement's
        // loader interceptors, including its metrics buffer, see its events.
        return this.loader
            ?: InterceptableAdLoader(
                CrazyfallAdLoader(
                    this.networkAds!!,
                    this.retryIntervalInSec,
                    this.retryIntervalWithAdInSec,
                    AdTypeModel.INTERSTITIAL,
                    satisfactionPolicies,
                    this
                ), getPlacementadLoaderInterceptors(placementName)
            )
    }

    override fun pausePlacementsLoader() {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            placementLoaderModel.placementLoader?.pause()
        }
    }

    /**
     * Resumes every loader except the one named placement, compared ignoring case. onAdClosed uses
     * this to restart the other loaders after a show.
     */
    override fun resumePlacementsLoader(placement: String) {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            if (!placementLoaderModel.placementName.equals(placement, true) ) {
                placementLoaderModel.placementLoader?.resume()
            }
        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
                placementLoaderModel.placementLoader?.resume()
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            placementLoaderModel.placementLoader?.destroy()
            this.logger.verbose("Destroy loader for placement ${placementLoaderModel.placementName}")
        }
    }

    override fun pause() {
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
        runOnUIThread(activityMain) {
            pausePlacementsLoader()
        }
    }

    override fun resume() {
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
        runOnUIThread(activityMain) {
            resumePlacementsLoader()
        }
    }

    /**
     * Tears down in this order: loaders, presenter, metric interceptors, then the network ads
     * currently held in networkAds.
     */
    override fun destroy() {
        val activityMain: Activity = AppEngine.instance().getCurrentActivity()
        runOnUIThread(activityMain) {
            logger.verbose("Destroying Interstitial structure (controller, presenter and loader)")
            destroyPlacementsLoaders()
            presenter.destroy()
            destroyPlacementMetrics()
            networkAds?.forEach {
                it.selfDestroy()
            }
        }
    }

    /**
     * Does not store the activity. It only schedules checkControllerConsistency on it 2000 ms
     * later.
     */
    override fun setActivity(activity: Activity) {
        runDelayed(
            {
                checkControllerConsistency(activity)
            },
            2000
        )
    }

    /**
     * Lets an activity change signal a close. While an ad is presenting, seeing a network activity
     * arms the flag. A later activity that holds a view named ad_container then fires
     * onNetworkAdClosed for the presented ad. Both steps happen in one call if the network
     * activity itself holds such a view.
     */
    private fun checkControllerConsistency(activity: Activity) {
        if (presenter.isPresenting()) {
            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }

            if (dismissProtectionIsPresenting && hasViewWithName(activity, "ad_container")) {
                presenter.getPresentedAd()?.let {
                    logger.verbose("App foreground identified! Firing 'onNetworkAdClosed' event")
                    presenter.onNetworkAdClosed(it)
                }
            }
        }
    }

    /**
     * Stores the ad in each placementNetworkAdModels slot whose name matches the ad's placement
     * ignoring case, replacing any ad already there.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        this.logger.verbose("Placement " + networkAd.placementName + " loaded an ad!")

        this.setNetWorkAdPlacement(networkAd)
    }

    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String) {
        sendEvent(
            this, eventDispatcher, logger,
            "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(
                AdTypeModel.INTERSTITIAL,
                placement,
                networkAd,
                networkName
            )
        )
    }

    /**
     * Notifies the listener that presentation started, then sends the impression with the last
     * reported revenue and network name and records a successful trigger.
     */
    override fun onAdOpened(networkAd: NetworkAd, placement: String) {
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        sendEvent(
            this, eventDispatcher, logger,
            "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                ad = networkAd,
                adLoaderMetrics = getPlacementAdLoaderMetricsBuffer(networkAd.placementName!!),
                revenueUsd = (this.adRevenueUsd?.let {
                    // Going through the string keeps the value out of scientific notation: a
                    // revenue of 1.5E-4 is sent as 0.00015. A null revenue is sent as null.
                    BigDecimal(
                        it.toString()
                    ).toPlainString()
                } ?: run { null }),
                networkName =  networkName.toString()
            )
        )
        AppEngine.instance().registerAdsTriggerStats(triggerName, placement, true)
    }

    override fun onAdPresentationError(
        networkAd: NetworkAd?,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        this.logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        sendEvent(
            this,
            eventDispatcher,
            logger,
            "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildImpressionMissParamMap(
                ad = networkAd,
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                connectionStatus = ConnectionHelper.connectionStatus,
                adLoaderMetrics = getPlacementAdLoaderMetricsBuffer(networkAd?.placementName.toString()),
                reasonToMiss = error.type.eventReasonToMiss
            )
        )
        AppEngine.instance().registerAdsTriggerStats(triggerName, placement, false)

        // After the miss event, the placement is released for another tryToShow, and a loader is
        // reset and refetched so a fresh ad can arrive.
        controllerListener.onFullscreenAdPresentationError(this, placement)
        dismissProtectionIsPresenting = false
        this.removeValidateFiredPlacement(placement)
        // If the ad or its placement name is null, the choice between the GLOBAL loader and the
        // placement's own loader falls back to the isGlobalTag flag.
        resetLoaderPlacement(placement, networkAd?.placementName?.equals("GLOBAL", true) ?: this.isGlobalTag)

    }

    /**
     * Example: a GLOBAL ad shown for placement "menu" resets and refetches the GLOBAL loader, then
     * resumes every loader except GLOBAL.
     */
    override fun onAdClosed(networkAd: NetworkAd, placement: String) {
        this.logger.verbose("Ad closed")
        this.removeValidateFiredPlacement(placement)
        controllerListener.onFullscreenAdClosed(this, placement)
        dismissProtectionIsPresenting = false
        if (networkAd.placementName.equals("GLOBAL", true)) {
            resetLoaderPlacement(placement, true)
        } else {
            resetLoaderPlacement(placement, false)
        }
        resumePlacementsLoader(networkAd.placementName.toString())
    }

    /**
     * Reported to the listener as a presentation error for the ad's placement. No event is sent
     * and no loader is reset here.
     */
    override fun onAdExpired(networkAd: NetworkAd) {
        this.logger.verbose("ad_expired placement ${networkAd.placementName} ")
        controllerListener.onFullscreenAdPresentationError(this, networkAd.placementName.toString())
    }

    /**
     * Handled like an expired ad. The error text is only logged.
     */
    override fun onAdErrorGeneric(networkAd: NetworkAd, error: String) {
        this.logger.verbose("ad_load_error  error=[$error] placement = [${networkAd.placementName}] ")
        controllerListener.onFullscreenAdPresentationError(this, networkAd.placementName.toString())
    }

    override fun onFailedToLoadAllTags() {
    }

    /**
     * Forwards the revenue reported for an ad as a tracker event. Any argument may be null and is
     * passed on as it is.
     */
    override fun trackAdRevenue(
        revenue: Double?, networkName: String?,
        adUnitId: String?, placement: String?
    ) {
        val params =
            CustomEventHelper.buildTrackerRevenueParamMap(revenue, placement, networkName, adUnitId)
        sendEvent(this, logger, eventDispatcher, params)
    }

    /**
     * Resets a private placement's own loader unless the ad came from GLOBAL; otherwise it resets
     * the GLOBAL loader. The reset is followed by a fetch on the UI thread, and if no loader
     * matches, both steps do nothing.
     */
    private fun resetLoaderPlacement(placement: String, isGlobalTag: Boolean) {
        var adLoader: AdLoader? = null
        if ((this.isNetworkPlacement(placement) == true) && !isGlobalTag) {
            adLoader = this.getLoaderPlacement(placement)
        } else {
            adLoader = this.getLoaderPlacement("GLOBAL")
        }
        adLoader?.reset()
        this.requestLoaderToFetchPlacement(adLoader)
    }

    /**
     * Resets every existing loader and queues a fresh fetch for each one.
     */
    override fun resetLoadersPlacement() {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            placementLoaderModel.placementLoader?.reset()

            placementLoaderModel.placementLoader?.let {
                this.logger.verbose("Restarting loader for placement ${placementLoaderModel.placementName}")
                this.requestLoaderToFetchPlacement(it)
            }
        }
    }

    private fun onNetworkName(value: String) {
        this.networkName = value
    }

    /**
     * One instance goes to each placement's network ads, and all of them write into the same two
     * controller fields, so the latest report wins whichever placement it came from. A null
     * network name is stored as the text "null".
     */
    inner class NetWorkAdRevenue : RevenueListener {
        override fun requestRevenueUsd(adRevenueUsd: Double?) {
            this@InterstitialAdController.onRevenueUsd(adRevenueUsd)
        }
        override fun requestNetworkName(networkName: String?) {
            this@InterstitialAdController.onNetworkName(networkName.toString())
        }
    }

    /**
     * The name match is exact, case included, unlike the case-insensitive lookups on
     * placementNetworkAdModels.
     */
    override fun pauseLoader(placement: String) {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            if (placementLoaderModel.placementName.equals(placement, false)) {
                placementLoaderModel.placementLoader?.pause()
                this.logger.verbose("Pause loader for placement ${placementLoaderModel.placementName}")
            }
        }
    }

    /**
     * True when placementNetworkAdModels has an entry with this name ignoring case, which is what
     * makes a placement private. It never returns null despite its nullable type, and the name
     * GLOBAL counts as private if it has an entry.
     */
    override fun isNetworkPlacement(placement: String): Boolean? {
        this.logger.verbose("Placement " + placement + " has private tag list")
        placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
            if(placement.equals(placementsModel.placementName, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Looks first for a non-null ad in the placement's own slot. Otherwise it returns whatever the
     * first GLOBAL entry holds, possibly null, with isGlobalTag set. Example: "menu" with an empty
     * slot and a loaded GLOBAL ad returns the GLOBAL ad and sets isGlobalTag to true.
     */
    override fun getNetWorkPlacement(placement: String): NetworkAd? {
        if (placement.equals("GLOBAL", true)){
            this.logger.verbose("Checking global tag list")
        }
        isGlobalTag = false
        placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
            if(placement.equals(placementsModel.placementName, true) && placementsModel.networkAd != null) {
                return placementsModel.networkAd
            }
        }
        placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
            if("GLOBAL".equals(placementsModel.placementName, true)) {
                isGlobalTag = true
                this.logger.verbose("Ad Global used  " + placement)
                return placementsModel.networkAd
            }
        }
        return null
    }

    /**
     * Matches names exactly, case included. A null placement matches only an entry whose name is
     * also null.
     */
    override fun getLoaderPlacement(placement: String?) : AdLoader? {
        placementLoaders?.forEach { placementLoaderModel: PlacementLoaderModel ->
            if(placement.equals(placementLoaderModel.placementName, false)) {
                return placementLoaderModel.placementLoader
            }
        }
        return null
    }

    /**
     * Empties the slot the shown ad came from and pauses that slot's loader, so it stays idle
     * until it is reset or resumed. The GLOBAL branch does this only when placementNetworkAdModels
     * is non-null.
     */
    override fun removeNetworkPlacement(placement: String, isGlobalTag: Boolean) {
        if (!isGlobalTag) {
            placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
                if (placementsModel.placementName.equals(placement, true)) {
                    placementsModel.networkAd = null
                }
            }
            pauseLoader(placement)
        } else {
            if (placementNetworkAdModels != null) {
                placementNetworkAdModels.forEach { placementsModel: PlacementNetworkAdModel ->
                    if (placementsModel.placementName.equals("GLOBAL", true)) {
                        placementsModel.networkAd = null
                    }
                }
                pauseLoader("GLOBAL")
            }
        }
        this.isGlobalTag = false
    }

    /**
     * Drops every stored ad without touching the loaders.
     */
    override fun removeNetworkPlacements() {
        placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
            placementsModel.networkAd = null
        }
    }

    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {
        placementNetworkAdModels?.forEach { placementsModel: PlacementNetworkAdModel ->
            if (placementsModel.placementName.equals(networkAd.placementName, true)) {
                placementsModel.networkAd = networkAd
            }
        }
    }

    /**
     * Sizes the buffer by the tag count of every placementsModel entry with this name. One entry
     * with 3 tags gives AdLoaderMetricsBuffer(3), and no match gives a size of 0.
     */
    override fun createMetricsBufferPlacement(placement: String) {
        var sizeList = 0
        placementsModel?.forEach {placementsModel: PlacementModel ->
            if (placementsModel.placementName.equals(placement, true)) {
                placementsModel.tagsPlacement?.size?.let { sizeList += placementsModel.tagsPlacement!!.size }
            }
        }
        val adLoaderMetrics = AdLoaderMetricsBuffer(sizeList)
        // The same buffer instance is both the loader interceptor and part of the network ad
        // interceptors, so loader events and per-ad events land in one buffer.
        val adLoaderInterceptors = listOf(adLoaderMetrics)
        val networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.INTERSTITIAL,
            networkRequestCounterConfigs,
            networkRequestTimeoutInSec,
            listOf(adLoaderMetrics)
        )

        // The new interceptors replace any already set on each matching metric entry.
        placementMetricModels?.forEach { placementMetricModel: PlacementMetricModel ->
            if (placementMetricModel.placementName.equals(placement, true)) {
                placementMetricModel.adLoaderInterceptors = adLoaderInterceptors
                placementMetricModel.adLoaderMetrics = adLoaderMetrics
                placementMetricModel.networkAdInterceptors = networkAdInterceptors
            }
        }
    }

    /**
     * A private placement reads its own metrics entry and any other name reads the GLOBAL one.
     * Returns null when no entry matches or its interceptors are not built yet.
     */
    override fun getPlacementNetworkAdInterceptor(placement: String) :List<NetworkAdInterceptor>? {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals(placement, true)) {
                    return placementNetworkAdInterceptor.networkAdInterceptors
                }
            }
        } else {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals("GLOBAL", true)) {
                    return placementNetworkAdInterceptor.networkAdInterceptors
                }
            }
        }
        return null
    }

    /**
     * Same lookup as getPlacementNetworkAdInterceptor, but returns an empty list when no entry
     * matches and asserts that the matched entry's interceptors are non-null.
     */
    override fun getPlacementadLoaderInterceptors(placement: String) : List<AdLoaderInterceptor> {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals(placement, true)) {
                    return placementNetworkAdInterceptor.adLoaderInterceptors!!
                }
            }
        } else {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals("GLOBAL", true)) {
                    return placementNetworkAdInterceptor.adLoaderInterceptors!!
                }
            }
        }
        return listOf()
    }

    /**
     * Same lookup, used for the metrics sent with impression and miss events.
     */
    override fun getPlacementAdLoaderMetricsBuffer(placement: String) : AdLoaderMetricsBuffer? {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals(placement, true)) {
                    return placementNetworkAdInterceptor.adLoaderMetrics
                }
            }
        } else {
            placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
                if (placementNetworkAdInterceptor.placementName.equals("GLOBAL", true)) {
                    return placementNetworkAdInterceptor.adLoaderMetrics
                }
            }
        }
        return null
    }

    private fun onRevenueUsd(adRevenueUsd: Double?) {
        this.adRevenueUsd = adRevenueUsd
    }

    /**
     * Calls selfDestroy on every interceptor but leaves them attached to their metric entries.
     */
    override fun destroyPlacementMetrics() {
        placementMetricModels?.forEach { placementNetworkAdInterceptor: PlacementMetricModel ->
            placementNetworkAdInterceptor.networkAdInterceptors?.forEach {
                it.selfDestroy()
            }
            placementNetworkAdInterceptor.adLoaderInterceptors?.forEach {
                it.selfDestroy()
            }
        }
    }

    /**
     * Exact match, case included. An empty list returns false at once.
     */
    private fun isIgnoreValidateFiredPlacement(placement: String) : Boolean {
        if (placementShows.isNotEmpty()) {
            placementShows.forEach { placementModel: String ->
                if (placementModel == placement) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Reached only after isIgnoreValidateFiredPlacement returned false, so a name is never listed
     * twice. The matching remove drops it and does nothing if it is absent.
     */
    private fun addValidateFiredPlacement(placement: String) {
        placementShows.add(placement)
    }

    private fun removeValidateFiredPlacement(placement: String) {
        placementShows.remove(placement)
    }
}
