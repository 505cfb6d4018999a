/*
 * Wraps an AppLovin MAX rewarded ad as a NetworkAd, and acts as its own ad listener and revenue
 * listener, so every SDK callback lands in this object. Loading goes through loadAd or reset into
 * loadAdRewarded, which gets the SDK instance for definedTagMax. onAdLoaded then stores the MaxAd
 * and tells the loader and viewer listeners that the ad is ready. presentAd shows the ad,
 * onUserRewarded marks the reward, and onAdHidden reports either a reward or a plain close before
 * it preloads the next ad. Load and display failures are reported to the loader and retried after
 * a delay that grows with retryAttempt.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import android.app.Activity
import android.os.Handler

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError

import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AppLovinMaxRewardedVideoNetworkAd(level: Int,
                                        adUnitId: String,
                                        rewardedViewerListener: RewardNetworkAdViewerListener,
                                        revenueAdListener: RevenueListener,
                                        placementName: String? = "")
    : AbstractRewardedVideoNetworkAd(
        level, adUnitId, NetworkModel.APPLOVIN, rewardedViewerListener, placementName, revenueAdListener), MaxRewardedAdListener, MaxAdRevenueListener {
    val rewardedViewerListener: RewardNetworkAdViewerListener = rewardedViewerListener
    val revenueAdListener: RevenueListener = revenueAdListener

    private val logger: NetworkAdLogger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    /**
     * Read once when the object is built; onAdRevenuePaid uses it to decide whether revenue also
     * goes to TrackAdRevenue.
     */
    private var isFirebaseAdImpression = AdTypeManager.FIREBASE_AD_IMPRESSION
    private var adRewarded: MaxRewardedAd? = null
    /**
     * Set only by onUserRewarded and cleared by presentAd and onAdHidden, so onAdHidden reports a
     * reward only when the SDK granted one during the current showing.
     */
    private var hasVideoPlayed: Boolean = false
    private var zoneId: String? = null
    private var maxAd: MaxAd? = null
    /**
     * Counts failures from both onAdLoadFailed and onAdDisplayFailed and serves as the exponent of
     * the retry delay.
     */
    private var retryAttempt: Double = 0.0
    private var adRevenueUsd: Double = 0.0
    /**
     * Assigned in the init block below: the decoded zone value when there is one, otherwise
     * definedTag unchanged.
     */
    private var definedTagMax: String
    /**
     * True from onAdLoaded until maxAd is cleared by onAdHidden, onAdDisplayFailed, the recreate
     * path of onAdLoadFailed or selfDestroy.
     */
    override fun isLoaded(): Boolean = maxAd != null

    override fun isInitialized(): Boolean {
        return true
    }

    override fun pause() {
        logger.verbose("pause")
    }

    override fun resume() {
        logger.verbose("resume")
    }

    /**
     * Drops the current ad and requests a new one at once; it throws if AdTypeManager has no
     * activity, because of the !! on it.
     */
    override fun reset() {
        selfDestroy()
        logger.verbose("reset")
        loadAdRewarded(AdTypeManager.instance?.activity!!)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        maxAd = null
        adRewarded = null

    }

    /**
     * Every load passes through here, including the retries made after the ad was dropped; the
     * listeners are attached to the instance on each call.
     */
    private fun loadAdRewarded(activity: Activity) {
        adRewarded = MaxRewardedAd.getInstance(definedTagMax, activity)

        adRewarded?.loadAd()
        adRewarded?.setListener(this)
        adRewarded?.setRevenueListener(this)
    }

    /**
     * While the AppLovin SDK reports that it is not initialized, loading is skipped with only a
     * log line, and nothing here retries later.
     */
    override fun loadAd() {
        logger.verbose("loadAd")
        if (AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized){
            AdTypeManager.instance?.activity?.let { loadAdRewarded(it) }
        }else{
            logger.verbose("AppLovin Max not inicialized")
        }
    }

    /**
     * When the ad is not ready, the viewer gets an AD_EXPIRED presentation error instead of a
     * show. hasVideoPlayed is cleared before showing so that an earlier reward cannot carry over.
     */
    override fun presentAd() {
        if(adRewarded?.isReady == true){
            logger.verbose("presentAd")
            hasVideoPlayed = false
            adRewarded?.showAd(this.placementName)
        }else run {
            logger.verbose("AppLovinMax currentAd is null")
            if (adViewerListener != null) {
                adViewerListener!!.onNetworkAdError(this, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED, "AppLovinMax currentAd is null"))
            }
        }
    }

    init {
        logger.verbose("Creating AppLovinMaxRewardedVideoNetworkAd")
        // If decoding throws, zoneId stays null and the raw definedTag is used as the MAX unit id.
        try {
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }
        definedTagMax = zoneId ?: definedTag

    }


    /**
     * Stores the paid revenue and forwards it, with the network name, unit id and placement, to
     * the viewer listener for tracking.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        adRevenueUsd = ad.revenue
        rewardedViewerListener.trackAdRevenue(adRevenueUsd, ad.networkName.toString(), ad.adUnitId.toString(), ad.networkPlacement.toString())

        if (isFirebaseAdImpression) {
            TrackAdRevenue.sendTrackerRevenue(ad, "rewarded", isFirebaseAdImpression)
        } else {
            logger.verbose("Firebase Ad Impression AeConfig is - false - rewarded")
        }
    }

    /**
     * Reports the loaded ad's network and revenue first and then notifies the loader. It stores
     * maxAd, so isLoaded turns true, before the viewer listener is told the ad is ready.
     */
    override fun onAdLoaded(ad: MaxAd) {
        logger.verbose("onAdLoaded")
        logger.verbose("[DBG][RWD][APPLOVIN] didLoadAd " + " [adUnitIdentifier:" + ad.adUnitId + "]"+ " [networkName:"+ ad.networkName + "]"+ "  [networkPlacement:"+ ad.networkPlacement + "]" + " [creativeId: " + ad.creativeId + "]" )

        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        revenueListener?.requestNetworkName(ad.networkName.toString())
        revenueListener?.requestRevenueUsd(ad.revenue)

        if (adLoaderListener != null) {
            adLoaderListener!!.onNetworkFinishLoadAd(this)
        }
        maxAd = ad
        rewardedViewerListener.setReadyNetworkAd(this)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        logger.verbose("onAdOpened")
        if (adViewerListener != null) {
            adViewerListener!!.onNetworkAdOpened(this)
        }
    }

    /**
     * Clears maxAd, since a shown ad cannot be shown again. The outcome depends on hasVideoPlayed:
     * rewarded (with null and 0) if the user earned the reward, closed otherwise.
     */
    override fun onAdHidden(ad: MaxAd) {
        logger.verbose("onAdClosed")
        maxAd = null
        if (hasVideoPlayed && adViewerListener != null) {
            adViewerListener!!.onNetworkAdRewarded(this, null, 0)
        } else if (adViewerListener != null) {
            adViewerListener!!.onNetworkAdClosed(this)
        }
        hasVideoPlayed = false
        // Preloads the next ad: a fresh instance if selfDestroy dropped adRewarded, otherwise a
        // new load on the existing instance.
        when {
            adRewarded == null -> loadAdRewarded(AdTypeManager.instance?.activity!!)
            else -> {
                adRewarded?.loadAd()
            }
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        if (adViewerListener != null) {
            adViewerListener!!.onNetworkAdClicked(this)
        }
    }

    /**
     * The loader is told of the failure first; the retry that follows does not wait for it.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose("onAdFailedToLoad - [Error code = " + error.code + "] [ErrorMsg = " + error.message + "]")
        try {
            if (adLoaderListener != null) {
                adLoaderListener!!.onNetworkFailedLoadAd(this, toAdRequestError(error.code))
            }

            // Exponential backoff, capped at 2^6 seconds
            retryAttempt++
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
            // The delay is 2 to the power of min(6, retryAttempt) seconds: the first failure waits
            // 2 s, the third 8 s, and the sixth and later 64 s. A surviving instance retries
            // through a Handler bound to the calling thread's looper. A dropped instance is
            // recreated and loaded at once, without the delay.
            when {
                adRewarded != null -> {

                    Handler().postDelayed({
                        adRewarded?.loadAd()
                        logger.error(" Tentando pegar um ad apos onAdFailedToLoad loadAd")
                    }, delayMillis)
                }
                else -> {
                    logger.error("Tentando pegar um ad apos, view destruida , onAdFailedToLoad loadAd")
                    maxAd = null
                    adRewarded = null
                    loadAdRewarded(AdTypeManager.instance?.activity!!)


                }
            }

        } catch (e: Exception) {
            // Any exception here, including a null activity hit by the !! in the recreate path, is
            // only logged, and no retry is scheduled.
            logger.error("Error handling onAdFailedToLoad - [errorMsg = " + e.message + "]")
        }
    }

    /**
     * A display failure is reported to the viewer as a presentation error, then to the loader as
     * a load failure using the same backoff counter as onAdLoadFailed.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        try {
            maxAd = null
            if (adViewerListener != null) {
                adViewerListener!!.onNetworkAdError(this, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED, "AppLovinMax display failed: " + error.message))
            }


            if (adLoaderListener != null) {
                adLoaderListener!!.onNetworkFailedLoadAd(this, toAdRequestError(error.code))

            }

            // Shares retryAttempt with onAdLoadFailed, so repeated display failures also lengthen
            // later load retries, within the same 2 s to 64 s range.
            retryAttempt++
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
            when {
                adRewarded != null -> {
                    Handler().postDelayed({
                        adRewarded?.loadAd()
                    }, delayMillis)
                    logger.error("Error handling onAdFailedToLoad loadAd")
                }
                else -> {
                    logger.error("Error handling onAdFailedToLoad adRewarded no instance")
                    loadAdRewarded(AdTypeManager.instance?.activity!!)
                }
            }
        } catch (e: Exception) {
            logger.error("Error handling onAdFailedToLoad - [errorMsg = " + e.message + "]")
        }
    }

    override fun onRewardedVideoStarted(ad: MaxAd) {
        logger.verbose(LOG_SHOWN)
    }

    override fun onRewardedVideoCompleted(ad: MaxAd) {
        logger.verbose("onRewardedVideoCompleted")
    }

    /**
     * The only place where hasVideoPlayed becomes true; the reward amount and type are not read.
     */
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        logger.verbose("onUserRewarded")
        hasVideoPlayed = true
    }

    /**
     * Maps MAX error codes to request errors: 204 becomes NO_FILL, -22 becomes OTHER with an
     * SDK-not-initialized message, and any other code, including null, becomes OTHER carrying the
     * code.
     */
    private fun toAdRequestError(errorCode: Int?): NetworkAdRequestError {
        return if (errorCode == 204) {

            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "NO_FILL")
        } else if (errorCode == -22) {

            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode , message:AppLovinSDK not initialized")
        } else {

            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode")
        }
    }
}
