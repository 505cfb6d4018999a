/*
 * Runs standard ads for several placements, keeping one ad on screen while the next is loaded and
 * held in a cache. The loader hands ads to onAdReady, which either gives them to the presenter or
 * keeps one aside. onAdStartPresentation rebuilds and starts each placement's loader, and
 * onAdPresentationTimeFinish releases the cached ad. The status field and preLoadedAd carry this
 * cycle between callbacks. Loaders, metrics buffers and network ads live in lists inherited from
 * StandardController and are matched by placement name, with an entry named "GLOBAL" used when a
 * placement has none of its own.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

class CachedStandardController(
    activity: Activity,
    tags: List<String>?,
    networks: List<String>?,
    placements : List<String>,
    controllerListener: AdTypeControllerListener,
    eventDispatcher: EventDispatcher,
    bannerRefreshIntervalInSec: Int,
    retryIntervalInSec: Int,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null,
    placementsModel : ArrayList<PlacementModel>? = null,
    placementLoaders : ArrayList<PlacementLoaderModel>? = null ,
    placementNetworkAdModels : ArrayList<PlacementNetworkAdModel>? = null ,
    placementMetricModels : ArrayList<PlacementMetricModel>? = null
) : StandardController(
    activity,
    tags,
    networks,
    placements,
    controllerListener,
    eventDispatcher,
    retryIntervalInSec,
    bannerRefreshIntervalInSec,
    networkRequestCounterConfigs,
    networkRequestTimeoutInSec,
    presenter,
    loader,
    logger,
    placementsModel,
    placementLoaders,
    placementNetworkAdModels,
    placementMetricModels
) {
    /**
     * Drives onAdReady, onAdStartPresentation and onAdPresentationTimeFinish. Example cycle:
     * ACTIVE, then an ad arrives and becomes WAITING_TO_PRELOAD, then its presentation starts and
     * becomes PRELOADING, then the next ad arrives and becomes CACHED, then the timer ends and it
     * is back to WAITING_TO_PRELOAD with the cached ad shown.
     */
    var status = StandardStatus.ACTIVE
    /**
     * Set only while status is CACHED and cleared once the presenter receives it, so a cached ad
     * is handed over at most once.
     */
    var preLoadedAd : StandardNetworkAd? = null
    private var adRevenueUsd : Double? = 0.0
    private var networkName = ""

    /**
     * Sends an ad to the presenter right away only in ACTIVE. In PRELOADING it stores the ad until
     * the current presentation times out.
     */
    override fun onAdReady(networkAd: NetworkAd) {
        // Throws ClassCastException for any ad that is not a StandardNetworkAd, before status is
        // examined.
        networkAd as StandardNetworkAd
        when(status) {
            StandardStatus.ACTIVE  -> {
                status = StandardStatus.WAITING_TO_PRELOAD
                presenter.setReadyNetworkAd(networkAd)
            }
            StandardStatus.PRELOADING  -> {
                logger.debug("Caching received ad", networkAd)
                preLoadedAd = networkAd
                status = StandardStatus.CACHED
            }
            else -> {
                // Reached in WAITING_TO_PRELOAD and CACHED, where the ad is logged and dropped, so
                // an existing cached ad is never overwritten.
                logger.verbose("Controller is not expecting any ad but received one.")
            }
        }
    }

    /**
     * Called when the shown ad's display time ends.
     */
    override fun onAdPresentationTimeFinish() {
        when (status) {
            // No ad has arrived yet, so going back to ACTIVE lets the next onAdReady pass its ad
            // straight to the presenter rather than caching it.
            StandardStatus.PRELOADING -> { status = StandardStatus.ACTIVE }
            StandardStatus.CACHED -> {
                preLoadedAd?.let {
                    status = StandardStatus.WAITING_TO_PRELOAD
                    logger.debug("Using cached ad", it)
                    presenter.setReadyNetworkAd(it)
                    // Cleared after the hand-off so the same ad cannot be presented twice from the
                    // cache.
                    preLoadedAd = null
                } ?: logger.error("Controller status is CACHED but it doesn't have any preloaded ad")
            }
            else -> { logger.error("onAdPresentationTimeFinish - Controller is in an unexpected status: ${status}") }
        }
    }

    /**
     * Starts preloading only when an ad was just handed over (WAITING_TO_PRELOAD). A second start
     * in PRELOADING or CACHED is only logged, so loaders are not rebuilt twice per ad.
     */
    override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        super.onAdStartPresentation(networkAd,placement)
        when (status) {
            StandardStatus.WAITING_TO_PRELOAD -> {
                logger.debug("Restarting loader")
                status = StandardStatus.PRELOADING
                // Loaders are rebuilt before fetching, so every presentation starts a fresh loader
                // and metrics buffer for each placement; the previous ones are released first.
                destroyPlacementsLoaders()
                destroyPlacementMetrics()
                // Metrics buffers are built inside createLoadPlacement before each loader, and
                // both must exist before requestLoaderToFetch walks placementLoaders.
                createLoadPlacement()
                requestLoaderToFetch()
            }
            else -> { logger.error("onAdStartPresentation - Controller is in an unexpected status: ${status}\"") }
        }
    }

    override fun requestLoaderToFetchPlacement(loader: AdLoader?){
        // Throws NullPointerException if AppEngine has no current activity. The activity is only
        // used to post the fetch to the UI thread.
        val activity : Activity = AppEngine.instance().currentActivity!!
        activity.runOnUIThread {
            loader?.fetch()
        }
    }

    private fun onNetworkName(networkName : String){
        this.networkName = networkName
    }

    override fun requestLoaderToFetch() {
        // When showAd is false nothing is fetched, although the loaders rebuilt by
        // onAdStartPresentation stay in place.
        if(showAd) {
            val activity : Activity = AppEngine.instance().currentActivity!!
            activity.runOnUIThread {
                placementLoaders?.let {
                    for(model in placementLoaders!!){
                        model.placementLoader?.fetch()
                        logger.verbose("Starting loader for placement ${model.placementName}")
                    }
                }
            }
        }
    }

    /**
     * For each placement model, builds its metrics buffer first and then its loader.
     * getPlacementNetworkAdInterceptor and getPlacementadLoaderInterceptors read that buffer while
     * the loader is built.
     */
    override fun createLoadPlacement(){
        placementsModel?.let {
            for (model in placementsModel!!){
                // Throws NullPointerException if a placement model has no name, tag list or
                // network list.
                val placement = model.placementName!!
                createMetricsBufferPlacement(placement)
                logger.verbose("Creating loader for placement ${model.placementName}")
                val loaderPlacement = createNetWorkAd(model.tagsPlacement!!,model.netWorksPlacement!!,model.placementName!!)
                placementLoaders?.let {
                    for(i in placementLoaders!!){
                        // Matched case-sensitively. Every loader entry with that name receives the
                        // same new loader instance.
                        if(i.placementName.equals(model.placementName)){
                            i.placementLoader = loaderPlacement
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the placement's network ads and wraps them in a RegularAdLoader that does not look
     * for cached ads. It then wraps that in an InterceptableAdLoader carrying the placement's (or
     * GLOBAL's) loader interceptors.
     */
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName :String?) : AdLoader {

        logger.verbose("---> Loader Policy Definitions Start (${placementName})")

        // Overwrites the shared networkAds field on every call, so after createLoadPlacement it
        // holds the list built for the last placement model.
        networkAds = ControllerHelper.createNetworkAds(
            adType = AdTypeModel.STANDARD,
            networks = networks,
            tags = tags,
            interceptors = getPlacementNetworkAdInterceptor(placementName!!)!!,
            viewerListener = presenter,
            revenueListener = NetWorkAdRevenue()
        )

        val loader = RegularAdLoader(
            networkAds = networkAds!!,
            retryIntervalInSec = retryIntervalInSec,
            searchForCachedAd = false,
            adLoaderListener = LoaderListener(),
            adType = AdTypeModel.STANDARD
        )

        return InterceptableAdLoader(adLoader = loader, interceptors = getPlacementadLoaderInterceptors(placementName))
    }

    /**
     * Pauses every placement's loader. Entries without a loader are skipped.
     */
    override fun pausePlacementsLoader() {
        placementLoaders?.let {
            for(i in placementLoaders!!){
                i.placementLoader?.pause()
            }
        }
    }

    /**
     * Resumes every loader except the one for the given placement, compared ignoring case, so that
     * placement stays paused.
     */
    override fun resumePlacementsLoader(placement:String) {
        placementLoaders?.let {
            for(i in placementLoaders!!){
                if(!i.placementName.equals(placement,true)){
                    i.placementLoader?.resume()
                }
            }
        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.let{
            for(i in placementLoaders!!){
                i.placementLoader?.resume()
            }
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.let {
            for(i in placementLoaders!!){
                i.placementLoader?.destroy()
                logger.verbose("Destroy loader for placement ${i.placementName}")
            }
        }
    }

    /**
     * Pauses only loaders whose name equals the placement exactly, case included.
     */
    override fun pauseLoader(placement:String){
        placementLoaders?.let {
            for(i in placementLoaders!!){
                if(i.placementName.equals(placement)) {
                    i.placementLoader?.pause()
                    logger.verbose("Pause loader for placement ${i.placementName}")
                }
            }
        }
    }

    /**
     * Returns true when placementNetworkAdModels has an entry named like the placement, ignoring
     * case. It returns false when there is no such entry or the list is null, and never returns
     * null.
     */
    override fun isNetworkPlacement(placement:String): Boolean? {
        logger.verbose("Placement $placement has private tag list")
        placementNetworkAdModels?.let {
            for(placementModel in placementNetworkAdModels!!){
                if(placement.equals(placementModel.placementName,true)){
                    return true
                }
            }
        }
        return false
    }

    /**
     * First looks for an entry of this placement that holds an ad, then falls back to the GLOBAL
     * entry. Example: "home" exists with no ad and GLOBAL holds one, so GLOBAL's ad is returned
     * and isGlobalTag becomes true. Callers pass that flag back to removeNetworkPlacement.
     */
    override fun getNetWorkPlacement(placement:String) : NetworkAd? {
        isGlobalTag = false

        // Only logs; a placement named GLOBAL follows the same two lookups as any other.
        if(placement.equals("GLOBAL",true)){
            logger.verbose("Checking global tag list")
        }

        placementNetworkAdModels?.let {
            for(placementModel in placementNetworkAdModels!!) {
                if (placement.equals(placementModel.placementName, true)) {
                    if (placementModel.networkAd != null)
                        return placementModel.networkAd
                }
            }
        }

        // Fall back to the global tag list when the placement has no ad of its own
        placementNetworkAdModels?.let {
            for(placementModel in placementNetworkAdModels!!){
                // Returns GLOBAL's networkAd even when it is null, ending the search.
                if("GLOBAL".equals(placementModel.placementName,true)
                ){
                    isGlobalTag = true
                    logger.verbose("Ad Global used  ${placement}")
                    return placementModel.networkAd
                }
            }
        }
        return null
    }

    /**
     * Compares names case-sensitively. A null placement matches an entry whose name is also null.
     */
    override fun getLoaderPlacement(placement: String?) : AdLoader? {
        placementLoaders?.let {
            for(placementModel in placementLoaders!!){
                if(placement.equals(placementModel.placementName)){
                    return placementModel.placementLoader
                }
            }
        }
        return null
    }

    /**
     * Clears the ad from the placement's own entries or from GLOBAL's, matching the isGlobalTag
     * value that getNetWorkPlacement set.
     */
    override fun removeNetworkPlacement(placement : String , isGlobalTag : Boolean) {
        if(!isGlobalTag) {
            placementNetworkAdModels?.let {
                for(placementModel in placementNetworkAdModels!!){
                    if(placementModel.placementName.equals(placement,true)){
                        placementModel.networkAd = null
                    }
                }
            }
        }else{
            placementNetworkAdModels?.let {
                for(placementModel in placementNetworkAdModels!!){
                    if(placementModel.placementName.equals("GLOBAL",true)){
                        placementModel.networkAd = null
                    }
                }
            }
        }
        // Resets the shared flag so the next getNetWorkPlacement starts from a placement-specific
        // lookup.
        this.isGlobalTag = false
    }

    override fun removeNetworkPlacements() {
        placementNetworkAdModels?.let {
            for(placementModel in placementNetworkAdModels!!){
                placementModel.networkAd = null
            }
        }
    }

    /**
     * Stores the ad in every entry whose name matches the ad's own placementName, ignoring case.
     * If no entry matches, the ad is not kept.
     */
    override fun setNetWorkAdPlacement(networkAd:NetworkAd) {
        placementNetworkAdModels?.let {
            for(placementModel in placementNetworkAdModels!!){
                if(placementModel.placementName.equals(networkAd.placementName,true)){
                    placementModel.networkAd = networkAd
                }
            }
        }

    }

    override fun createMetricsBufferPlacement(placement:String) {
        // Counts tags across all placement models with this name, ignoring case. Example: two
        // "home" models with 3 and 2 tags give 5. No match, or no models, gives 0.
        val tagSize = placementsModel?.run {
            filter { placement.equals(it.placementName,true) }
                .filter {
                    it.tagsPlacement !=null
                }
                .sumBy { it.tagsPlacement!!.size }


        }
        // One buffer instance serves both the loader interceptors and the network-ad interceptors,
        // so both feed a single metrics record for the placement.
        val buffer = AdLoaderMetricsBuffer(
            loaderSize = tagSize ?: 0
        )
        val adLoaderInterceptors = listOf(buffer)
        val networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            adType = AdTypeModel.INTERSTITIAL,
            networkRequestCounterConfigs = networkRequestCounterConfigs,
            networkRequestTimeout = networkRequestTimeoutInSec,
            interceptors = listOf(buffer)
        )
        placementMetricModels?.let {
            for(placementMetric in placementMetricModels!!){
                if(placement.equals(placementMetric.placementName,true)){
                    // Replaces any interceptors from an earlier build for every matching metrics
                    // entry.
                    placementMetric.adLoaderInterceptors = adLoaderInterceptors
                    placementMetric.adLoaderMetrics = buffer
                    placementMetric.networkAdInterceptors = networkAdInterceptors
                }
            }

        }
    }

    /**
     * Placements with their own network-ad entry use their own interceptors, and all others use
     * GLOBAL's. Returns null when the chosen metrics entry is missing, because the lookup does not
     * fall back to GLOBAL in that case.
     */
    override fun getPlacementNetworkAdInterceptor(placement:String) : List<NetworkAdInterceptor>?{
        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if(placement.equals(placementMetric.placementName,true)){
                        return placementMetric.networkAdInterceptors
                    }
                }
            }
        }else{
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if("GLOBAL".equals(placementMetric.placementName,true)){
                        return placementMetric.networkAdInterceptors
                    }
                }
            }
        }
        return null
    }

    override fun getPlacementadLoaderInterceptors(placement:String): List<AdLoaderInterceptor>{
        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if(placement.equals(placementMetric.placementName,true)){
                        // Throws NullPointerException if the matching entry's interceptors have
                        // not been built by createMetricsBufferPlacement.
                        return placementMetric.adLoaderInterceptors!!
                    }
                }
            }
        }else{
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if("GLOBAL".equals(placementMetric.placementName,true)){
                        return placementMetric.adLoaderInterceptors!!
                    }
                }
            }
        }
        // With no matching metrics entry the loader gets no interceptors rather than failing.
        return emptyList()
    }

    /**
     * Uses the same own-or-GLOBAL choice as the two interceptor getters, so a placement reads the
     * buffer its loader was built with.
     */
    override fun getPlacementAdLoaderMetricsBuffer(placement:String) : AdLoaderMetricsBuffer?{
        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if(placement.equals(placementMetric.placementName,true)){
                        return placementMetric.adLoaderMetrics
                    }
                }
            }
        }else{
            placementMetricModels?.let {
                for(placementMetric in placementMetricModels!!){
                    if("GLOBAL".equals(placementMetric.placementName,true)){
                        return placementMetric.adLoaderMetrics
                    }
                }
            }
        }
        return null
    }

    /**
     * Calls selfDestroy on every interceptor of every entry. The lists stay assigned until
     * createMetricsBufferPlacement replaces them.
     */
    override fun destroyPlacementMetrics(){
        placementMetricModels?.let {
            for(placementMetric in placementMetricModels!!) {
                placementMetric.networkAdInterceptors?.let {
                    for(i in placementMetric.networkAdInterceptors!!){
                        i.selfDestroy()
                    }
                }
                placementMetric.adLoaderInterceptors?.let {
                    for(i in placementMetric.adLoaderInterceptors!!){
                        i.selfDestroy()
                    }
                }
            }
        }
    }

    /**
     * Resets every loader and then schedules a fetch for it on the UI thread. Unlike
     * requestLoaderToFetch, this does not check showAd.
     */
    override fun resetLoadersPlacement() {
        placementLoaders?.let {
            for(i in placementLoaders!!){
                i.placementLoader?.reset()
                i.placementLoader?.run{
                    logger.verbose("Restarting loader for placement ${i.placementName}")
                    requestLoaderToFetchPlacement(i.placementLoader)
                }
            }
        }
    }

    /**
     * Does nothing here; this controller moves its cycle forward only on presentation start and
     * timeout.
     */
    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement:String) {}

    // Cache cycle: an ad is shown, the next one is preloaded and held until the current one times out
    enum class StandardStatus { ACTIVE, WAITING_TO_PRELOAD, PRELOADING, CACHED }
}
