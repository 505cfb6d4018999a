/*
 * Wraps an inner NetworkAd and exposes it through the rewarded-video contract. Load, present,
 * pause, resume and destroy calls are forwarded to the inner ad. This object registers itself as
 * the inner ad's loader listener, so load and viewer callbacks come back here and are re-sent to
 * this object's own listeners with the wrapper as source. An open followed by a close is reported
 * as a reward, using the hasVideoPlayed flag. MAX revenue is recorded and sent to TrackAdRevenue
 * only when the Firebase ad-impression flag read at construction is on; loadAd needs
 * adLoaderListener to be set first.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class RewardedInterstitialAdapterNetworkAd(
  level: Int,
  adUnitId: String,
  definedAdNetwork: NetworkModel,
  val config: Map<String, String> = emptyMap(),
  override var rewardedType: RewardedTypeModel,
  rewardedViewerListener: RewardNetworkAdViewerListener,
  placementName: String?,
  revenueListener: RevenueListener
) : AbstractRewardedVideoNetworkAd(
  level,
  adUnitId,
  definedAdNetwork,
  rewardedViewerListener,
  placementName,
  revenueListener
), NetworkAdLoaderListener, NetworkAdViewerListener, MaxAdRevenueListener {

  /**
   * Set only by onNetworkAdOpened and cleared by every close, so it tells whether the current
   * presentation actually opened.
   */
  private var hasVideoPlayed = false
  /**
   * Holds the last revenue from onAdRevenuePaid; each callback overwrites it rather than adding to
   * it.
   */
  private var adRevenueUsd = 0.0
  private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)

  /**
   * The ad that does the real loading and showing; reset replaces it, and every forwarding method
   * reads whichever instance is current.
   */
  private var interstitialAdapted: NetworkAd
  /**
   * Guards updateMediationInfo so RewardedMediationInfo is reset at most once per load; loadAd
   * clears it.
   */
  private var hasMediationInfoConfigured = false
  /**
   * Read once in init from AdTypeManager, so later changes to that flag do not affect this
   * instance.
   */
  private var isFirebaseAdImpression: Boolean

  /**
   * The init block assigns the properties declared above it, which have no initializers.
   */
  init {
    logger.verbose("Creating RewardedInterstitialAdapterNetworkAd")
    isFirebaseAdImpression = AdTypeManager.FIREBASE_AD_IMPRESSION
    interstitialAdapted = createNetworkAd(level, adUnitId, config, this)
  }

  /**
   * Always reports initialized; readiness is tracked through isLoaded, which asks the inner ad.
   */
  override fun isInitialized(): Boolean = true

  override fun isLoaded(): Boolean = interstitialAdapted.isLoaded()

  override fun loadAd() {
    logger.verbose("loadAd")
    // Without a loader listener it logs and throws UnsupportedOperationException instead of
    // starting a load whose result would have nowhere to go; clearing the mediation flag first
    // lets the next successful load reset RewardedMediationInfo again.
    adLoaderListener?.let {
      hasMediationInfoConfigured = false
      interstitialAdapted.loadAd()
    } ?: run {
      logger.error("No listener configured")
      throw UnsupportedOperationException("No loader listener configured.")
    }
  }

  override fun presentAd() {
    logger.verbose("presentAd")
    interstitialAdapted.presentAd()
  }

  override fun pause() {
    logger.verbose("pause")
    interstitialAdapted.pause()
  }

  override fun resume() {
    logger.verbose("resume")
    interstitialAdapted.resume()
  }

  override fun reset() {
    logger.verbose("reset")
    // Destroys the current inner ad and detaches its listener, then builds a fresh one wired back
    // to this wrapper, using definedTag as the unit id.
    selfDestroy()
    interstitialAdapted = createNetworkAd(level, definedTag, config, this)
  }

  override fun selfDestroy() {
    logger.verbose("selfDestroy")
    interstitialAdapted.selfDestroy()
    // Nulling the inner ad's loader listener leaves it holding no reference back to this wrapper.
    interstitialAdapted.adLoaderListener = null
  }

  override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
    logger.verbose("onNetworkFinishLoadAd")
    // Mediation info is reset before the listener is told; any exception from either step is
    // logged and swallowed, so it never propagates into the inner ad's callback.
    try {
      updateMediationInfo()
      adLoaderListener?.let {
        it.onNetworkFinishLoadAd(this)
      }
    } catch (ex: Exception) {
      logger.error("Error loading ad - [errorMsg = ${ex.message}]")
    }
  }

  override fun onNetworkFailedLoadAd(
    networkAd: NetworkAd,
    error: NetworkAdRequestError
  ) {
    logger.verbose("onAdFailedToLoad - [Error code = ${error.type}] [ErrorMsg = ${error.msg}]")
    try {
      // Passes the error through unchanged, with this wrapper as source; exceptions thrown by the
      // listener are only logged.
      adLoaderListener?.let {
        it.onNetworkFailedLoadAd(this, error)
      }
    } catch (ex: Exception) {
      logger.error("Error handling onAdFailedToLoad - [errorMsg = ${ex.message}]")
    }
  }

  override fun onNetworkAdOpened(networkAd: NetworkAd) {
    logger.verbose("onAdOpened")
    adViewerListener?.let { it.onNetworkAdOpened(this) }
    // Setting the flag after notifying the listener means the following close is treated as a
    // completed, rewarded view.
    hasVideoPlayed = true
  }

  /**
   * A close after an open is reported as a reward with null and 0, and a close without an open as
   * a plain close; the flag is cleared afterwards so each open/close pair is judged on its own.
   */
  override fun onNetworkAdClosed(networkAd: NetworkAd) {
    logger.verbose("onAdClosed")
    if (hasVideoPlayed) {
      adViewerListener?.let { it.onNetworkAdRewarded(this, null, 0) }
    } else {
      adViewerListener?.let { it.onNetworkAdClosed(this) }
    }
    hasVideoPlayed = false
  }

  override fun onNetworkAdClicked(networkAd: NetworkAd) {
    logger.verbose("onAdLeftApplication")
    adViewerListener?.let { it.onNetworkAdClicked(this) }
  }

  override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
    logger.debug("onNetworkAdError")
    // Unlike the other callbacks, this forwards the inner networkAd rather than the wrapper.
    adViewerListener?.let {
      it.onNetworkAdError(networkAd, error)
    }
  }

  override fun trackAdRevenue(
    revenue: Double?,
    networkName: String?,
    adUnitId: String?,
    placement: String?
  ) {
    // Relays revenue straight to the viewer listener and does nothing when none is set.
    adViewerListener?.let {
      it.trackAdRevenue(revenue, networkName, adUnitId, placement)
    }
  }

  private fun updateMediationInfo() {
    // Only the first finish after each loadAd reaches RewardedMediationInfo.reset; later finishes
    // without a new load are skipped.
    if (!hasMediationInfoConfigured) {
      hasMediationInfoConfigured = true
      logger.verbose("Updating mediation info")
      RewardedMediationInfo.reset()
    }
  }

  override fun onAdRevenuePaid(ad: MaxAd) {
    logger.verbose("onAdRevenuePaid ${ad.revenue}")
    // Stores the revenue first, then sends the whole MaxAd under the RewardedInterstitial label
    // only when the flag is true; otherwise it only logs the flag's value.
    adRevenueUsd = ad.revenue
    if (isFirebaseAdImpression) {
      TrackAdRevenue.sendTrackerRevenue(ad, "RewardedInterstitial", isFirebaseAdImpression)
    } else {
      logger.verbose(
        "Flag value Firebase Ad Impression AeConfig is - ${isFirebaseAdImpression} - RewardedInterstitial"
      )
    }
  }

  private fun createNetworkAd(
    level: Int,
    adUnitId: String,
    config: Map<String, String>,
    listener: NetworkAdLoaderListener
  ): NetworkAd {
    // Builds the inner ad and points its loader callbacks at the given listener, which is this
    // wrapper at both call sites.
    return retrieveNetworkAd(level, adUnitId, config).apply {
      adLoaderListener = listener
    }
  }

  // No network currently provides an adapted interstitial, so every network is rejected.
  private fun retrieveNetworkAd(
    level: Int,
    adUnitId: String,
    config: Map<String, String>
  ): NetworkAd {
    return when (definedNetwork) {
      else -> throw UnsupportedAdNetworkException(
        definedNetwork.jsonName,
        AdTypeModel.REWARDED_INTERSTITIAL
      )
    }
  }
}
