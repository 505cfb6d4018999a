/*
 * Builds the interstitial network ad for a network name; only APPLOVIN is supported, and its
 * AppLovin MAX ad comes wrapped in an InterceptableNetworkAd with the given interceptors. Any
 * other resolved model throws UnsupportedAdNetworkException for the interstitial type.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object InterstitialNetworkFactory {
    @Throws(UnsupportedAdNetworkException::class, InvalidNetworkException::class)
    fun createInterstitialNetworkAd(
            networkName: String,
            level: Int,
            tag: String,
            tagConfig: Map<String, String>? = null,
            interceptors: List<NetworkAdInterceptor>,
            viewerListener: NetworkAdViewerListener,
            revenueListener: RevenueListener,
            placementName: String? = ""
    ): NetworkAd {
        return when (val model = NetworkModel.withName(networkName)) {
            // placementName.toString() turns a null placement into the text "null", so the ad
            // always gets a non-null placement name.
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinMaxInterstitialNetworkAd(level, tag, viewerListener, revenueListener, placementName = placementName.toString()),
                interceptors
            )
            else -> throw UnsupportedAdNetworkException(model.jsonName, AdTypeModel.INTERSTITIAL)
        }
    }
}
