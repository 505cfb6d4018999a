/*
 * Runs standard ads through one loader per placement and passes each ready ad to the presenter,
 * with the ad loader set not to search for a cached ad. createLoadPlacement first builds a metrics
 * buffer and interceptors for a placement (createMetricsBufferPlacement), then builds network ads
 * and a RegularAdLoader (createNetWorkAd) and stores the loader in the matching
 * PlacementLoaderModel. The requestLoaderToFetch methods then start loaders on the UI thread.
 * onAdReady hands results to the presenter, and closing or timing out an ad calls
 * recreateLoaderAndFetch. A placement without its own entry in placementNetworkAdModels falls back
 * to the entry named "GLOBAL" for ads and interceptors, and isGlobalTag records which slot was
 * used.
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
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * Forwards every argument to StandardController unchanged, except that placementLoader,
 * placementNetworkAdModel and placementMetricsModel are passed under plural parameter names.
 */
internal class NoCacheStandardController(
        activity: Activity?,
        tags: List<String>?,
        networks: List<String>?,
        placements: List<String>,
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
        placementLoader : ArrayList<PlacementLoaderModel>? = null,
        placementNetworkAdModel : ArrayList<PlacementNetworkAdModel>? = null,
        placementMetricsModel : ArrayList<PlacementMetricModel>? = null


) : StandardController(
        activity = activity,
        tags = tags,
        networks = networks,
        placements = placements,
        controllerListener = controllerListener,
        eventDispatcher = eventDispatcher,
        retryIntervalInSec = retryIntervalInSec,
        bannerRefreshIntervalInSec = bannerRefreshIntervalInSec,
        networkRequestCounterConfigs = networkRequestCounterConfigs,
        networkRequestTimeoutInSec = networkRequestTimeoutInSec,
        presenter = presenter,
        loader = loader,
        logger = logger,
        placementsModel = placementsModel,
        placementLoaders = placementLoader,
        placementNetworkAdModels = placementNetworkAdModel,
        placementMetricModels = placementMetricsModel

) {


    private var networkName : String = ""


    override fun onAdReady(networkAd: NetworkAd) {
        // A wrapped ad is unwrapped so the presenter receives the inner StandardNetworkAd rather
        // than the interceptor wrapper.
        if (networkAd is InterceptableNetworkAd && networkAd.networkAd is StandardNetworkAd) {
            presenter.setReadyNetworkAd(networkAd.networkAd)
            return;
        }


        // Any other ad that is not a StandardNetworkAd makes this cast throw ClassCastException.
        presenter.setReadyNetworkAd(networkAd as StandardNetworkAd)
    }


    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) {
        // Closing the presentation and the end of its display time both lead to the same
        // recreate-and-fetch path.
        recreateLoaderAndFetch()
    }

    override fun onAdPresentationTimeFinish() {
        recreateLoaderAndFetch()
    }


    override fun requestLoaderToFetchPlacement(loader : AdLoader?) {
        val currentActivity = AppEngine.instance().currentActivity
        // The fetch is posted to the current activity's UI thread, and a null loader is skipped.
        currentActivity.runOnUIThread{
            loader?.fetch()
        }
    }

    override fun requestLoaderToFetch() {
        val currentActivity = AppEngine.instance().currentActivity

        currentActivity.runOnUIThread{
            // Each placement is logged as started even when its loader is null and nothing is
            // fetched.
            placementLoaders?.forEach {
                if (it.placementLoader != null) {
                    it.placementLoader!!.fetch()
                }
                logger?.verbose("Starting loader for placement "+it.placementName)
            }
        }
    }

    override fun createLoadPlacement() {
        placementsModel?.forEach {
            logger?.verbose("Creating loader for placement "+it.placementName)

            // This must run before createNetWorkAd, because that method reads the interceptors
            // this step stores in placementMetricModels.
            createMetricsBufferPlacement(it.placementName!!)

            // The !! operators make a placement model with a null name, tag list or network list
            // throw NullPointerException.
            val loader = createNetWorkAd(it.tagsPlacement!!,it.netWorksPlacement!!,it.placementName!!)

            placementLoaders?.forEach { lModel ->
                if (lModel.placementName.equals(it.placementName)) {
                    lModel.placementLoader = loader
                }
            }
        }



    }

    private fun onNetworkName(value : String){
        networkName = value
    }


    override fun createNetWorkAd(tags : List<String>,networks : List<String>,placementName : String?) : AdLoader {
        logger?.verbose("---> Loader Policy Definitions Start ("+placementName+")")

        val networkAdInterceptors = getPlacementNetworkAdInterceptor(placementName!!)

        // The networkAds field is overwritten on each call, so after createLoadPlacement it holds
        // the network ads of the last placement only.
        networkAds = ControllerHelper.createNetworkAds(
                adType = AdTypeModel.STANDARD,
                networks =  networks,
                tags =  tags,
                interceptors = networkAdInterceptors!!,
                viewerListener = presenter
                ,revenueListener = NetWorkAdRevenue()

        )

        val internalLoader = RegularAdLoader(
                networkAds = networkAds!!,
                retryIntervalInSec = retryIntervalInSec,
                searchForCachedAd = false,
                adLoaderListener = LoaderListener(),
                adType = AdTypeModel.STANDARD
        )

        val internalAdLoaderInterceptor = getPlacementadLoaderInterceptors(placementName)

        // The regular loader is wrapped so the placement's interceptors, such as the metrics
        // buffer, see its activity.
        return InterceptableAdLoader(internalLoader,internalAdLoaderInterceptor)


    }



    override fun pausePlacementsLoader() {
        placementLoaders?.forEach {
            if (it.placementLoader != null) {
                it.placementLoader!!.pause()
            }
        }
    }

    // Resumes every loader except the named placement's loader, and the name comparison ignores
    // case.
    override fun resumePlacementsLoader(placement : String) {
        placementLoaders?.forEach {
            if (!it.placementName.equals(placement,ignoreCase = true)) {
                if (it.placementLoader != null) {
                    it.placementLoader!!.resume()
                }
            }

        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.forEach {
            if (it.placementLoader != null) {
                it.placementLoader!!.resume()
            }
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.forEach {
            if (it.placementLoader != null) {
                it.placementLoader!!.destroy()
            }
            logger?.verbose("Destroy loader for placement "+it.placementName)
        }
    }


    override fun pauseLoader(placement : String) {
         placementLoaders?.forEach {
             // Unlike the resume overload, this comparison is case-sensitive, so "Home" does not
             // pause a loader named "home".
             if (it.placementName.equals(placement)) {
                if (it.placementLoader != null) {
                    it.placementLoader!!.pause()
                }
                logger?.verbose("Pause loader for placement "+it.placementName)

            }
        }
    }

    // Returns true when placementNetworkAdModels holds an entry with this name, ignoring case. It
    // returns false when the list is null or has no match, and it logs the private-tag message in
    // both cases.
    override fun isNetworkPlacement(placement : String) : Boolean?{
        logger?.verbose("Placement "+placement+" has private tag list")
        placementNetworkAdModels?.forEach {
            if (placement.equals(it.placementName,ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    override fun getNetWorkPlacement(placement : String) : NetworkAd? {
        // The flag is cleared first, so it is true afterwards only when the GLOBAL fallback below
        // was taken.
        isGlobalTag = false
        if (placement.equals("GLOBAL",true)){
            logger?.verbose("Checking global tag list")

        }
        // Returns the placement's own ad only when it is non-null. A placement entry with a null
        // ad falls through to the GLOBAL lookup.
        placementNetworkAdModels?.forEach {
            if (placement.equals(it.placementName,ignoreCase = true)) {
                if (it.networkAd != null) return it.networkAd
            }
        }
        // For example, if "home" has no stored ad and GLOBAL holds ad X, this returns X and sets
        // isGlobalTag. Callers can pass that flag to removeNetworkPlacement. The first GLOBAL
        // entry is returned even when its ad is null.
        placementNetworkAdModels?.forEach {
            if ("GLOBAL".equals(it.placementName,ignoreCase = true)) {
                isGlobalTag = true
                logger?.verbose("Ad Global used  "+placement)
                return it.networkAd
            }
        }

        return null
    }

    override fun getLoaderPlacement(placement : String?) : AdLoader? {
        placementLoaders?.forEach {
           // Kotlin's nullable String equals is used, so a null placement matches a loader model
           // whose name is also null, and the comparison is case-sensitive.
           if (placement.equals( it.placementName)) {
                return it.placementLoader
            }
        }
        return null
    }


    override fun removeNetworkPlacement(placement : String,isGlobalTag : Boolean) {
        // The flag chooses which slot to clear, either the placement's own entry or the shared
        // GLOBAL entry that getNetWorkPlacement served the ad from.
        if (!isGlobalTag) {
            placementNetworkAdModels?.forEach {
                if (it.placementName.equals(placement, ignoreCase = true)) {
                    it.networkAd = null
                }
            }
        }else{
            placementNetworkAdModels?.forEach {
                if (it.placementName.equals("GLOBAL", ignoreCase = true)) {
                    it.networkAd = null
                }
            }
        }
        // Resets the flag so a later removal does not clear the GLOBAL slot by mistake.
        this.isGlobalTag = false
    }

    override fun removeNetworkPlacements() {
        placementNetworkAdModels?.forEach {
                it.networkAd = null
        }
    }

    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {

       placementNetworkAdModels?.forEach {
            // The ad is stored in every entry whose name equals the ad's placementName, ignoring
            // case. Nothing is stored when no entry matches.
            if (it.placementName.equals(networkAd.placementName, ignoreCase = true)) {
                it.networkAd = networkAd
            }
        }

    }

    override  fun createMetricsBufferPlacement(placement: String) {
        var metricsQty = 0
        // Sums the tag counts of all matching placement models. For example, one model named
        // "home" with tags [a, b] gives a buffer of size 2, and no match gives size 0.
        placementsModel?.forEach {
            if (placement.equals(it.placementName,true)){
                if (it.tagsPlacement != null)
                    metricsQty += it.tagsPlacement!!.count()
            }
        }

        val metricsBuffer = AdLoaderMetricsBuffer(metricsQty)
        // The same buffer instance is placed in both the loader interceptor list and the
        // network-ad interceptor list, so metrics from both sides reach one buffer.
        val loaderInterceptor = listOf(metricsBuffer)
        val netWorkInterceptor =ControllerHelper.buildNetworkAdInterceptorList(
                adType = AdTypeModel.STANDARD,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeout = networkRequestTimeoutInSec,
                interceptors = listOf(metricsBuffer)
        )

        // Every metric model with a matching name, ignoring case, gets these lists. A placement
        // with no metric model keeps no reference to them.
        placementMetricModels?.forEach { pmModels->
            if (placement.equals(pmModels.placementName,true)){
                pmModels.adLoaderInterceptors =  loaderInterceptor
                pmModels.adLoaderMetrics = metricsBuffer
                pmModels.networkAdInterceptors = netWorkInterceptor
            }
        }

    }

    override fun getPlacementNetworkAdInterceptor(placement : String) : List<NetworkAdInterceptor>?{
        // This chooses by placementNetworkAdModels, not placementMetricModels. A placement without
        // its own network entry therefore uses GLOBAL's interceptors even when it has its own
        // metric model.
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName,true)){
                    return it.networkAdInterceptors
                }
            }
        }else{
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName,true)){
                    return it.networkAdInterceptors
                }
            }
        }
        // Null is returned when no matching entry exists, and createNetWorkAd then fails on its !!
        // operator.
        return null
    }

    override fun getPlacementadLoaderInterceptors(placement : String) : List<AdLoaderInterceptor>{
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName,true)){
                    // A matched entry whose interceptor list was never set makes this !! throw. An
                    // unmatched placement yields an empty list instead.
                    return it.adLoaderInterceptors!!
                }
            }
        }else{
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName,true)){
                    return it.adLoaderInterceptors!!
                }
            }
        }
        return listOf()
    }

    // Uses the same own-entry-or-GLOBAL choice as the two interceptor getters.
    override fun getPlacementAdLoaderMetricsBuffer(placement : String) : AdLoaderMetricsBuffer?{
        if (isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName,true)){
                    return it.adLoaderMetrics
                }
            }
        }else{
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName,true)){
                    return it.adLoaderMetrics
                }
            }
        }
        return null
    }

    override fun destroyPlacementMetrics() {
        placementMetricModels?.forEach {
            // Both interceptor lists of every metric model are destroyed, but the lists stay
            // attached to their models.
            it.networkAdInterceptors?.forEach {
                it.selfDestroy()
            }

            it.adLoaderInterceptors?.forEach {
                it.selfDestroy()
            }
        }
    }


    override fun resetLoadersPlacement() {
        placementLoaders?.forEach {
            // Each loader is reset before its fetch is posted to the UI thread, so the loader
            // starts again from its initial state.
            if (it.placementLoader != null)
                it.placementLoader?.reset()

            if (it.placementLoader != null){
                logger?.verbose("Restarting loader for placement "+it.placementName)
                requestLoaderToFetchPlacement(it.placementLoader!!)

            }
        }
    }

}
