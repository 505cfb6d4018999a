/*
 * Creates a standard-format network ad from a network name. The name is resolved to a
 * NetworkModel, and only APPLOVIN produces an ad: an AppLovinMaxStandardNetworkAd wrapped in an
 * InterceptableNetworkAd. Every other resolved network throws UnsupportedAdNetworkException, which
 * carries that network's jsonName and the STANDARD ad type.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object StandardNetworkFactory {
    @Throws(UnsupportedAdNetworkException::class)
    fun createStandardNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        tagConfig: Map<String, String>? = null,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        revenueListener: RevenueListener
    ): NetworkAd {
        return when (val network = NetworkModel.withName(networkName)) {
            // The level, tag and both listeners go to the AppLovin ad itself, while the
            // interceptor list goes to the wrapper that is returned to the caller.
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinMaxStandardNetworkAd(level, tag, viewerListener, revenueListener),
                interceptors)
            else -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.STANDARD)
        }
    }
}
