/*
 * Manages ad loaders, network ads and metrics buffers keyed by placement name. Loaders are created
 * per placement or from lists of tags and networks. They are then fetched, paused, resumed, reset
 * and destroyed, either per placement or for all placements at once. Each placement can also
 * expose its loader interceptors and its network-ad interceptors.
 */
package com.lormeren.smartads.adloader

import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

interface AdLoaderPlacement {

    fun createLoadPlacement()

    fun getLoaderPlacement(placementName: String?): AdLoader?

    fun resumePlacementsLoader()

    fun resumePlacementsLoader(placementName: String)

    fun pausePlacementsLoader()

    fun pauseLoader(placementName: String)

    fun resetLoadersPlacement()

    fun destroyPlacementsLoaders()

    fun getNetWorkPlacement(placementName: String): NetworkAd?

    fun isNetworkPlacement(placementName: String): Boolean?

    fun setNetWorkAdPlacement(networkAd: NetworkAd)

    fun removeNetworkPlacement(placementName: String, isGlobalTag : Boolean)

    fun removeNetworkPlacements()

    fun requestLoaderToFetch()

    fun requestLoaderToFetchPlacement(adLoader: AdLoader?)

    /**
     * placementName defaults to an empty string, and the result is nullable, so callers must
     * handle the case where no loader comes back.
     */
    fun createNetWorkAd(
        tags: List<String>,
        networksName : List<String>,
        placementName: String? = ""
    ): AdLoader?

    fun createMetricsBufferPlacement(placementName: String)

    fun getPlacementAdLoaderMetricsBuffer(placementName: String) : AdLoaderMetricsBuffer?

    fun getPlacementadLoaderInterceptors(placementName: String) : List<AdLoaderInterceptor>

    fun getPlacementNetworkAdInterceptor(placementName: String) : List<NetworkAdInterceptor>?

    fun destroyPlacementMetrics()
}
