/*
 * Base for a single interstitial ad from one network, implementing NetworkAd. The constructor's
 * network and ad unit id seed both the defined and requested network and tag, so each pair matches
 * until reassigned. Subclasses share the log-label strings, and pause and resume do nothing here.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

abstract class AbstractInterstitialNetworkAd(
  override var level: Int,
  adUnitId: String,
  override var definedNetwork: NetworkModel,
  var adViewerListener: NetworkAdViewerListener?,
  override var placementName: String?,
  var revenueListener: RevenueListener?
) : NetworkAd {
  override var requestedNetwork: NetworkModel = definedNetwork
  override var definedTag: String = adUnitId
  override var requestedTag: String = adUnitId
  /**
   * Every interstitial starts with an unknown rewarded type.
   */
  override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN
  /**
   * The loader listener is not a constructor argument, so it stays null until something assigns
   * it.
   */
  override var adLoaderListener: NetworkAdLoaderListener? = null

  val LOG_LOAD = "LoadAd"
  val LOG_PRESENT = "PresentAd"
  val LOG_LOADED = "onInterstitialLoaded"
  val LOG_SHOWN = "onInterstitialShown"
  val LOG_CLICK = "onInterstitialClicked"
  val LOG_LEAVE_APPLICATION = "onInterstitialLeftApplication"
  val LOG_CLOSE = "onInterstitialDismissed"
  val LOG_FAIL = "onInterstitialFailed"
  val LOG_EXPIRED = "onInterstitialExpired"

  override fun pause() {}
  override fun resume() {}
}
