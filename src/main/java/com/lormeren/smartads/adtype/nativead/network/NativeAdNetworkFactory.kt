/*
 * Turns a network name into a native ad wrapped in InterceptableNetworkAd, so callers get a plain
 * NetworkAd whose behaviour passes through the given interceptors. NetworkModel.withName resolves
 * the name first, and the resulting model picks the concrete class. Only APPLOVIN is handled here.
 * Any other resolved model throws UnsupportedAdNetworkException with its jsonName and the
 * NATIVE_AD type.
 */
package com.lormeren.smartads.adtype.nativead.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object NativeAdNetworkFactory {
    /**
     * Creates the native ad for the given network, wrapped with the given interceptors.
     *
     * @throws UnsupportedAdNetworkException
     * @throws InvalidNetworkException
     */
    @Throws(UnsupportedAdNetworkException::class, InvalidNetworkException::class)
    fun createNativeAdNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        tagConfig: Map<String, String>? = null,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        placementName: String? = "",
        revenueListener: RevenueListener
    ): NetworkAd {
        return when (val model = NetworkModel.withName(networkName)) {
            // The tag becomes the AppLovin ad unit id. A null placementName arrives as the text
            // "null", because toString on a null String? returns that.
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinNativeAdNetworkAd(
                    level = level,
                    adUnitId = tag,
                    viewerListener = viewerListener,
                    revenueListener = revenueListener,
                    placementName = placementName.toString()
                ),
                interceptors
            )
            else -> throw UnsupportedAdNetworkException(model.jsonName, AdTypeModel.NATIVE_AD)
        }
    }
}
