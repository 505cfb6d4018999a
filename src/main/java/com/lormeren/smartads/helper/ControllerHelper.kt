/*
 * Builds the list of network ad loaders for one placement and the interceptor list they share.
 * createNetworkAds walks the parallel networks, tags and rewardedTypes lists by index. For each
 * entry, createNetworkAd decodes the tag as a query string and dispatches on the ad type to the
 * matching network factory. The index is passed on as each ad's level. Networks that are unknown
 * or unsupported are logged and dropped instead of failing the whole list.
 * buildNetworkAdInterceptorList produces a list of the type createNetworkAds takes as its
 * interceptors argument.
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.InterstitialNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.RewardedNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.adtype.nativead.network.NativeAdNetworkFactory
import com.lormeren.smartads.adtype.standard.network.StandardNetworkFactory
import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestCounterController
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestTimeoutController
import java.security.InvalidParameterException

internal class ControllerHelper {

    companion object {

        /**
         * tags, and rewardedTypes when given, must be at least as long as networks, because both
         * are indexed by network position; a shorter list throws IndexOutOfBoundsException.
         * Entries for which createNetworkAd returns null are skipped, so the result can be shorter
         * than networks and levels can have gaps. Example: networks [A, B, C] with B unsupported
         * gives ads for A at level 0 and C at level 2.
         */
        @Throws(InvalidParameterException::class)
        fun createNetworkAds(
                adType: AdTypeModel,
                networks: List<String>,
                tags: List<String>,
                interceptors: List<NetworkAdInterceptor>,
                viewerListener: NetworkAdViewerListener,
                rewardedTypes: List<String>? = null,
                logger: SmartAdsLogger? = null,
                placementName: String? = "",
                revenueListener: RevenueListener): List<NetworkAd> {

            val networkAds = mutableListOf<NetworkAd>()

            logger?.verbose("Initializing ${networks.size} networkAd(s)")
            logger?.verbose("Starting loader for placement $placementName")

            for (index in networks.indices) {
                val networkAd = createNetworkAd(
                    adType = adType,
                    network = networks[index],
                    definedTag = tags[index],
                    rewardedType = rewardedTypes?.get(index),
                    level = index,
                    networkAdInterceptors = interceptors,
                    networkAdViewerListener = viewerListener,
                    logger = logger,
                    placementName = placementName,
                    revenueListener = revenueListener
                )
                networkAd?.let {
                    networkAds.add(it)
                    logger?.verbose(" - ", it)
                }
            }
            return networkAds
        }

        /**
         * Returns null for the UNKNOWN ad type. It also returns null when a factory throws
         * UnsupportedAdNetworkException or InvalidNetworkException. Those two are caught and
         * logged here, so they do not reach the caller. Any other exception propagates.
         */
        @Throws(InvalidNetworkException::class, UnsupportedAdNetworkException::class)
        private fun createNetworkAd(
                adType: AdTypeModel,
                network: String,
                definedTag: String,
                rewardedType: String? = null,
                level: Int,
                networkAdInterceptors: List<NetworkAdInterceptor>,
                networkAdViewerListener: NetworkAdViewerListener,
                logger: SmartAdsLogger? = null,
                placementName: String? = "",
                revenueListener: RevenueListener): NetworkAd? {

            var networkAd: NetworkAd? = null

            try {
                // The tag is decoded as a query string, so each factory receives the parsed
                // parameters as well as the raw tag.
                val networkParams = URLHelper.decodeQueryString(definedTag)
                networkAd = when (adType) {
                    AdTypeModel.STANDARD -> StandardNetworkFactory.createStandardNetworkAd(
                        networkName = network,
                        level = level,
                        tag = definedTag,
                        tagConfig = networkParams,
                        interceptors = networkAdInterceptors,
                        viewerListener = networkAdViewerListener,
                        revenueListener = revenueListener
                    )
                    // Rewarded and rewarded-interstitial both use the rewarded factory and need a
                    // rewarded type for this index. A null type throws InvalidParameterException,
                    // which neither catch below handles, so it propagates out of createNetworkAds.
                    AdTypeModel.REWARDED, AdTypeModel.REWARDED_INTERSTITIAL -> rewardedType?.let {
                        // The shared viewer listener is cast to RewardNetworkAdViewerListener, so
                        // rewarded placements must pass that subtype or a ClassCastException is
                        // thrown.
                        RewardedNetworkFactory.createRewardedVideoNetworkAd(
                            networkName = network,
                            tag = definedTag,
                            rewardedTypeString = it,
                            level = level,
                            config = networkParams,
                            interceptors = networkAdInterceptors,
                            rewardedViewerListener = networkAdViewerListener as RewardNetworkAdViewerListener,
                            placementName = placementName,
                            revenueListener = revenueListener
                        )
                    } ?: throw InvalidParameterException("For rewarded networks, rewardedTypes should be declared")
                    AdTypeModel.INTERSTITIAL -> InterstitialNetworkFactory.createInterstitialNetworkAd(
                        networkName = network,
                        level = level,
                        tag = definedTag,
                        tagConfig = networkParams,
                        interceptors = networkAdInterceptors,
                        viewerListener = networkAdViewerListener,
                        revenueListener = revenueListener,
                        placementName = placementName
                    )
                    AdTypeModel.NATIVE_AD -> NativeAdNetworkFactory.createNativeAdNetworkAd(
                        networkName = network,
                        level = level,
                        tag = definedTag,
                        tagConfig = networkParams,
                        interceptors = networkAdInterceptors,
                        viewerListener = networkAdViewerListener,
                        placementName = placementName,
                        revenueListener = revenueListener
                    )
                    // UNKNOWN produces no ad, only a warning, so createNetworkAds skips this
                    // entry.
                    AdTypeModel.UNKNOWN -> {
                        logger?.warn("Invalid network type for definedTag $definedTag")
                        null
                    }
                }
            } catch (e: UnsupportedAdNetworkException) {
                // Exceptions without a message are dropped silently.
                e.message?.let {
                    logger?.error(it)
                }
            } catch (e: InvalidNetworkException) {
                e.message?.let {
                    logger?.error(it)
                }
            }

            // Stays null when a caught exception interrupted the assignment above.
            return networkAd
        }

        /**
         * The returned list is ordered as follows. The request-counter controller comes first when
         * counter configs are present. The timeout controller comes next when a timeout is set.
         * The caller's interceptors follow in their given order. Example: configs present, timeout
         * null and two custom interceptors give [counter, custom1, custom2].
         */
        fun buildNetworkAdInterceptorList(
                adType: AdTypeModel,
                networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?,
                networkRequestTimeout: Int?,
                interceptors: List<NetworkAdInterceptor>): List<NetworkAdInterceptor> {

            val adInterceptors = mutableListOf<NetworkAdInterceptor>()

            networkRequestCounterConfigs?.let {
                // The counter controller receives the ad type's log string, while the timeout
                // controller below receives the AdTypeModel itself.
                adInterceptors.add(NetworkRequestCounterController(it, adType.logValue))
            }
            networkRequestTimeout?.let {
                adInterceptors.add(NetworkRequestTimeoutController(it, adType))
            }
            adInterceptors.addAll(interceptors)
            return adInterceptors
        }
    }
}
