/*
 * Builds the NetworkAd for a rewarded slot from string inputs. The network name and rewarded-type
 * name are resolved to enums. The type then picks between a plain rewarded-video ad and the
 * interstitial adapter, and either result is wrapped in InterceptableNetworkAd with the given
 * interceptors. Unknown types and unsupported networks raise UnsupportedAdNetworkException, so
 * callers must be ready for it.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object RewardedNetworkFactory {

  fun createRewardedVideoNetworkAd(
    networkName: String,
    tag: String,
    rewardedTypeString: String,
    level: Int,
    config: Map<String, String>?,
    interceptors: List<NetworkAdInterceptor>,
    rewardedViewerListener: RewardNetworkAdViewerListener,
    placementName: String? = "",
    revenueListener: RevenueListener
  ): NetworkAd {
    val network = NetworkModel.withName(networkName)
    // Unrecognised type strings map to UNKNOWN, which the when below turns into an
    // UnsupportedAdNetworkException.
    val rewardedType = RewardedTypeModel.withTypeNameOrUnknown(rewardedTypeString)

    // This when is used as an expression without an else, so it must cover every RewardedTypeModel
    // value; adding a value forces a new branch here.
    return when (rewardedType) {
      RewardedTypeModel.REWARDED_VIDEO -> InterceptableNetworkAd(
        createRewardedVideoNetworkAd(
          network,
          level,
          tag,
          rewardedViewerListener,
          placementName,
          revenueListener
        ),
        interceptors
      )

      // Both interstitial-based types share one adapter class; the actual type is passed along so
      // the adapter exposes it as its rewardedType.
      RewardedTypeModel.REWARDED_INTERSTITIAL, RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED -> InterceptableNetworkAd(
        createInterstitialAdaptedRewardedVideo(
          network,
          level,
          tag,
          rewardedType,
          config,
          rewardedViewerListener,
          placementName,
          revenueListener
        ),
        interceptors
      )

      RewardedTypeModel.UNKNOWN -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
    }
  }

  private fun createInterstitialAdaptedRewardedVideo(
    network: NetworkModel,
    waterfallLevel: Int,
    tag: String,
    rewardedType: RewardedTypeModel,
    config: Map<String, String>?,
    viewerListener: RewardNetworkAdViewerListener,
    placementName: String? = "",
    revenueListener: RevenueListener
  ): NetworkAd {
    // A null config becomes an empty map, because the adapter's config parameter is non-null.
    return RewardedInterstitialAdapterNetworkAd(
      waterfallLevel,
      tag,
      network,
      config ?: emptyMap(),
      rewardedType,
      viewerListener,
      placementName,
      revenueListener
    )
  }

  private fun createRewardedVideoNetworkAd(
    network: NetworkModel,
    waterfallLevel: Int,
    tag: String,
    viewerListener: RewardNetworkAdViewerListener,
    placementName: String?,
    revenueListener: RevenueListener
  ): NetworkAd {
    // Only APPLOVIN yields a rewarded-video ad. For example, REWARDED_VIDEO with any other network
    // name passes the type check above but throws here.
    return when (network) {
      NetworkModel.APPLOVIN -> AppLovinMaxRewardedVideoNetworkAd(
        waterfallLevel,
        tag,
        viewerListener,
        revenueListener,
        placementName
      )
      else -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
    }
  }
}
