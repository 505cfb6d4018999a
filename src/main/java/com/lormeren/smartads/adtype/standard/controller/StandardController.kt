/*
 * Drives a banner-style ad slot that owns a StandardPresenter to display ads and an AdLoader to
 * fetch them. Subclasses decide what happens through the abstract onAdReady, onAdPresentationClose
 * and onAdPresentationTimeFinish hooks. Loaded ads flow from the loader through LoaderListener
 * into onAdReady. Presentation callbacks flow back from the presenter through PresenterListener
 * into impression, click and revenue events on the EventDispatcher. Revenue and network name
 * reported by network ads are kept in shared fields and attached to later impression and click
 * events, while loader creation, recreation and teardown run through runOnUIThread.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.VerificationStandardAdapterCloseAd
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AdTypeModel.STANDARD
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.math.BigDecimal

/**
 * Construction hands inner-class listeners bound to this instance to the presenter, and may call
 * createLoadPlacement before subclass fields are set.
 */
@Suppress("LeakingThis")
abstract class StandardController(
    val activity: Activity?,
    val tags: List<String>?,
    val networks: List<String>?,
    override var placements: List<String>?,
    override val controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    val retryIntervalInSec: Int,
    bannerRefreshIntervalInSec: Int,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null,
    val placementsModel: ArrayList<PlacementModel>? = null,
    val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    val placementMetricModels: ArrayList<PlacementMetricModel>? = null
) : AdTypeController, AdLoaderPlacement {

    override var triggerName: String? = null
    var networkAds: List<NetworkAd>? = null

    /** The ads createLoader built for the main loader; placement loaders keep their own. */
    private var loaderNetworkAds: List<NetworkAd>? = null
    var placement: String? = null
    var loader: AdLoader? = null
    /**
     * Set by the first presentation after enabling so trigger stats are registered once; disable
     * clears it.
     */
    private var isOnePresentation = false
    /**
     * True while the slot is enabled; enable uses it to request a fetch only on the false-to-true
     * change.
     */
    internal var showAd = false
    var isGlobalTag: Boolean = false

    /**
     * Declared before the init blocks because Kotlin runs property initializers and init blocks in
     * declaration order, and the first init already logs through it.
     */
    val logger: SmartAdsLogger = logger ?: DefaultLogger(this.javaClass.simpleName, STANDARD.logValue)
    override val adFormat: String = AdTypeModel.STANDARD.eventValue

    /**
     * Last revenue reported through NetWorkAdRevenue; it starts at 0.0, so an impression before
     * any report sends "0.0".
     */
    private var adRevenueUsd: Double? = 0.0
    /**
     * Last reported network name; it stays empty until a network ad reports one, and a null report
     * is stored as the text "null".
     */
    private var networkName = ""

    init {
        // Either network names or placement network ad models must be provided
        if (networks.isNullOrEmpty() && placementNetworkAdModels.isNullOrEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${javaClass.simpleName}")
    }

    /**
     * Placed after the first init and before the second, so validation runs before a presenter is
     * built and the UI-thread block below can use it.
     */
    val presenter: StandardPresenter =
        presenter ?: StandardPresenter(activity, bannerRefreshIntervalInSec, PresenterListener())

    private var adLoaderMetrics: AdLoaderMetricsBuffer? = null
    var adLoaderInterceptors: List<AdLoaderInterceptor>? = null
    var networkAdInterceptors: List<NetworkAdInterceptor>? = null

    /**
     * Interceptors exist only when tags is non-null: one AdLoaderMetricsBuffer sized to the tag
     * count is the only loader interceptor and is also passed into the network-ad interceptor
     * list, so without tags createLoader returns null.
     */
    init {
        tags?.let {
            adLoaderMetrics = AdLoaderMetricsBuffer(it.size)
        }

        adLoaderMetrics?.let {
            adLoaderInterceptors = listOf(it)
            networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
                STANDARD,
                networkRequestCounterConfigs,
                networkRequestTimeoutInSec,
                listOf(it)
            )
        }

        // A fetch is requested here only if showAd is already true when this block runs.
        runOnUIThread(AppEngine.instance().currentActivity) {
            createLoadPlacement()
            if (showAd) {
                requestLoaderToFetch()
            }
        }
    }

    fun setPositionConstraint(position: SmartStandardPosition) {
        presenter.setPosition(position)
    }

    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.setOffset(leftOffset, offsetUnit)
    }

    /**
     * Only the presenter receives the new activity; the activity constructor property keeps its
     * original value.
     */
    override fun setActivity(activity: Activity) {
        presenter.activity = activity
    }

    /**
     * The fetch is requested once per disabled-to-enabled change; repeated enable calls only
     * re-enable the presenter.
     */
    fun enable() {
        if (!showAd) {
            requestLoaderToFetch()
            showAd = true
        }
        presenter.enable()
    }

    /**
     * Clearing isOnePresentation makes the first presentation after re-enabling register trigger
     * stats again; the loader is not paused or destroyed here.
     */
    fun disable() {
        logger.debug("Requesting to disable standard")
        if (showAd) {
            showAd = false
            isOnePresentation = false
        }
        presenter.disable()
    }

    /**
     * On the UI thread, the old loader is destroyed, then the ads built for it are released, then
     * a new loader is built (or the given one used) and fetched.
     */
    internal fun recreateLoaderAndFetch(loader: RegularAdLoader? = null) {
        runOnUIThread(AppEngine.instance().currentActivity) {
            this.loader?.destroy()
            // Only the old loader's ads are released; the banner on screen is released by the
            // presenter when the next one replaces it.
            val shown = presenter.readyNetworkAd?.networkAd
            // Ads may be wrapped in InterceptableNetworkAd, so each is unwrapped before the
            // identity check against the presenter's ready ad, which is skipped.
            loaderNetworkAds?.forEach { if (((it as? InterceptableNetworkAd)?.networkAd ?: it) !== shown) it.selfDestroy() }
            loaderNetworkAds = null
            // When a loader is passed in, loaderNetworkAds stays null, so the next recreate
            // releases no ads.
            this.loader = createLoader(loader)
            this.loader?.fetch()
        }
    }

    /**
     * Returns the given loader unchanged; otherwise it builds one only when tags, networks and
     * both interceptor lists are all non-null. It returns null if any is missing, or if building
     * throws, after logging the exception.
     */
    private fun createLoader(loader: RegularAdLoader? = null): AdLoader? {
        return loader ?: try {
            tags?.let { tagList ->
                networks?.let {
                    networkAdInterceptors?.let { networkAdInterceptorList ->
                        adLoaderInterceptors?.let { adLoaderInterceptors ->
                            networkAds = ControllerHelper.createNetworkAds(
                                STANDARD,
                                it,
                                tagList,
                                networkAdInterceptorList,
                                presenter,
                                revenueListener = NetWorkAdRevenue()
                            )
                            // networkAds keeps the latest build for destroy, while
                            // loaderNetworkAds marks which ads recreateLoaderAndFetch may release.
                            loaderNetworkAds = networkAds
                            val regularLoader = RegularAdLoader(
                                networkAds!!,
                                retryIntervalInSec,
                                false,
                                LoaderListener(),
                                STANDARD,
                            )
                            // The regular loader is wrapped with adLoaderInterceptors, which holds
                            // only the metrics buffer.
                            InterceptableAdLoader(regularLoader, adLoaderInterceptors)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logger.error(e.message.toString())
            e.printStackTrace()
            null
        }
    }

    override fun pause() {
        presenter.pause()
        loader?.pause()
    }

    override fun resume() {
        presenter.resume()
        loader?.resume()
    }

    /**
     * Teardown runs on the UI thread in order: presenter, loader, placement metrics, placement
     * loaders, then every ad from the latest createLoader build.
     */
    override fun destroy() {
        runOnUIThread(AppEngine.instance().currentActivity) {
            logger.verbose("Destroying Standard structure (controller, presenter and loader)")
            presenter.destroy()
            loader?.destroy()
            destroyPlacementMetrics()
            destroyPlacementsLoaders()
            networkAds?.forEach { it.selfDestroy() }
        }
    }

    /**
     * Every loaded ad goes to the subclass through onAdReady; the all-tags-failed case is ignored.
     */
    inner class LoaderListener : AdLoaderListener {
        override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) =
            onAdReady(networkAd)
        override fun onFailedToLoadAllTags() = Unit
    }

    inner class PresenterListener : StandardPresenter.StandardPresenterListener {
        override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdStartPresentation(networkAd, placement)

        override fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdLeaveApplication(networkAd, placement)

        override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdPresentationClose(networkAd, placement)

        override fun onAdPresentationTimeFinish() {
            this@StandardController.onAdPresentationTimeFinish()
        }

        /**
         * Revenue reported by the presenter is sent straight as an event, not stored; the stored
         * adRevenueUsd comes only from NetWorkAdRevenue.
         */
        override fun trackAdRevenue(
            revenue: Double?,
            networkName: String?,
            adUnitId: String?,
            placement: String?,
        ) {
            val param = CustomEventHelper.buildTrackerRevenueParamMap(
                revenue, placement, networkName, adUnitId
            )
            sendEvent(logger = logger, eventDispatcher = eventDispatcher, eventMap = param)
        }

        override fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) {
            this@StandardController.onAdPresentationClick(networkAd, placement)
            // When the click counts as a close, the unqualified call reaches this listener's own
            // onAdPresentationTimeFinish, which forwards to the controller's abstract hook.
            if (VerificationStandardAdapterCloseAd.validationAdCloseCLick(networkAd)) {
                onAdPresentationTimeFinish()
            }
        }
    }

    /**
     * Impressions are sent only while the presenter has an activity. Revenue is formatted without
     * an exponent, for example 1.5E-4 becomes "0.00015", and a null revenue sends null.
     */
    open fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        if (presenter.activity != null) {
            sendEvent(
                eventDispatcher,
                logger,
                "AdvertisingEvent_Impression",
                CustomEventHelper.buildImpressionParamMap(
                    STANDARD,
                    placement,
                    networkAd,
                    getPlacementAdLoaderMetricsBuffer(placement),
                    adRevenueUsd?.let { BigDecimal(it.toString()).toPlainString() },
                    networkName
                )
            )
        }

        if (!isOnePresentation) {
            isOnePresentation = true
            // When no trigger name is set, triggerName.toString() passes the text "null".
            AppEngine.instance().registerAdsTriggerStats(triggerName.toString(), placement, true)
        }
    }
    /**
     * Click events carry the last reported network name but no revenue, and are sent only while
     * the presenter has an activity.
     */
    private fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) {
        if (presenter.activity != null) {
            sendEvent(
                eventDispatcher,
                logger,
                "AdvertisingEvent_Click",
                CustomEventHelper.buildClickParamMap(
                    STANDARD,
                    placement,
                    networkAd,
                    networkName
                )
            )
        }
    }
    /**
     * Leaving the application triggers nothing here.
     */
    private fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) {}

    /**
     * Subclass hooks: close and time-finish come from the presenter, ready from the loader.
     */
    abstract fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)
    abstract fun onAdPresentationTimeFinish()
    abstract fun onAdReady(networkAd: NetworkAd)

    private fun onRevenueUsd(adRevenueUsd: Double?) {
        this.adRevenueUsd = adRevenueUsd
    }
    private fun onNetworkName(value: String) {
        networkName = value
    }
    /**
     * One instance is handed to each createLoader build, and every network ad writes into the same
     * two controller fields, so the latest report wins.
     */
    inner class NetWorkAdRevenue : RevenueListener {
        override fun requestRevenueUsd(adRevenueUsd: Double?) {
            onRevenueUsd(adRevenueUsd)
        }

        override fun requestNetworkName(networkName: String?) {
            onNetworkName(networkName.toString())
        }
    }
}
