/*
 * Wraps an AppLovin MAX interstitial so the ad library can load and show it, with an optional
 * Amazon bid step before the first load. The constructor reads zone keys from definedTag, picks
 * the MAX ad unit and builds a MaxInterstitialAd that calls back into this object for both ad
 * events and revenue. When an Amazon key is present, the first loadAd call sends the Amazon
 * request instead. Its callback attaches the Amazon response or error to the MAX ad and then loads
 * MAX. MAX callbacks pass results on to the loader and viewer listeners, and a failed load is
 * retried with backoff. maxAd records a completed load, and isFistAmazon limits the Amazon request
 * to one.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.app.Activity
import android.os.Handler
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AmazonLoadAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.amazon.AmazonInterstitialNetworkAd
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AppLovinMaxInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener,
        revenueListener: RevenueListener,
        placementName: String?
) : AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener, placementName, revenueListener),
        MaxAdListener, MaxAdRevenueListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Counts failed loads for the retry backoff in onAdLoadFailed; it is a Double so it can go
     * straight into pow.
     */
    private var retryAttempt: Double = 0.0
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Set by onAdLoaded; isLoaded requires it to be non-null.
     */
    private var maxAd: MaxAd? = null

    /**
     * FlowAmazon
     * */
    private var isFistAmazon = true
    /**
     * Built only when zoneIdAmazon is non-empty; needsToRequestAmazonAd treats null as "no Amazon
     * step".
     */
    private var amazonInterstitialNetworkAd: AmazonInterstitialNetworkAd?  = null

    private var isFirebaseAdImpression = AdTypeManager.FIREBASE_AD_IMPRESSION

    private var zoneId: String? = null

    private var zoneIdAppLovin: String? = null
    private var zoneIdAmazon: String? = null

    /**
     * The MAX ad unit id used by createAd: the APPLOVIN key when present, otherwise the whole
     * definedTag.
     */
    private var zoneIdDefinedAppLovin: String

    init {
        logger.verbose("Creating AppLovinMaxInterstitialNetworkAd")
        // If decoding throws, all three keys stay null, so the MAX unit falls back to the full
        // definedTag and the Amazon step is skipped.
        try {
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
            zoneIdAppLovin = URLHelper.decodeQueryString(definedTag)["APPLOVIN"]
            zoneIdAmazon = URLHelper.decodeQueryString(definedTag)["AMAZON"]
        } catch (exception: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        // Must be set before createAd on the next step, which reads it.
        zoneIdDefinedAppLovin =
            if (zoneIdAppLovin != null) zoneIdAppLovin.orEmpty() else definedTag

        // The `!!` throws during construction if AdTypeManager has no activity.
        this.interstitialAd = createAd(AdTypeManager.instance?.activity!!, this)
        if (zoneIdAmazon.isNullOrEmpty().not()){
            initAdLoadAmazon()
        }
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        // Passes the paid revenue to the revenue listener. It goes to Firebase tracking only when
        // the flag copied at construction is true.
        revenueListener?.requestRevenueUsd(ad.revenue)

        if (isFirebaseAdImpression){
            TrackAdRevenue.sendTrackerRevenue(ad, "Interstitial", isFirebaseAdImpression)
        } else {
            logger.verbose("Firebase Ad Impression AeConfig is - false - Interstitial")
        }

        adViewerListener?.trackAdRevenue(
                ad.revenue, ad.networkName.toString(), ad.adUnitId.toString(), ad.networkPlacement.toString()
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        logger.verbose(LOG_LOADED)
        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        logger.verbose("[DBG][INT][APPLOVIN] didLoadAd " +
                " [adUnitIdentifier:${ad.adUnitId}]" +
                " [networkName:${ad.networkName}] " +
                " [networkPlacement:${ad.networkPlacement}]" +
                " [creativeId: ${ad.creativeId}] ")

        // Reports revenue and network name at load time, before any impression, and stores the ad,
        // which is what makes isLoaded able to return true.
        revenueListener?.requestRevenueUsd(ad.revenue)
        if (ad.networkName != null) revenueListener?.requestNetworkName(ad.networkName.toString())
        maxAd = ad
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdHidden(ad: MaxAd) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose(LOG_FAIL, "Load error [code = ${error.code}] , [message = ${error.message}")
        // The loader is told about the failure right away, while the retry below runs without a
        // new loadAd call.
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(error.code))

        // Delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after the second,
        // and 64 s from the sixth onward.
        retryAttempt++
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
        Handler().postDelayed({ interstitialAd?.loadAd() }, delayMillis)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        logger.verbose(LOG_FAIL, "Load error [code = ${error.code}]  , [message = ${error.message}\"")
        // Starts a fresh load at once with no backoff, then reports the display failure as
        // AD_EXPIRED.
        interstitialAd?.loadAd()
        adViewerListener?.onNetworkAdError(
            this, NetworkAdPresentationError(AD_EXPIRED, "Display error code: ${error.code} , message: ${error.message}")
        )
    }

    /** NetworkAd Interface */

    override fun isInitialized(): Boolean {
        return true
    }

    /**
     * Throws if maxAd is set while interstitialAd is null.
     */
    override fun isLoaded(): Boolean = (maxAd != null && interstitialAd!!.isReady)

    /**
     * If the AppLovin SDK is not initialized, nothing is requested and no listener is called; only
     * a log line is written.
     */
    override fun loadAd() {
        logger.verbose(LOG_LOAD)

        AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).let {
            if (it.isInitialized){
                // The Amazon path clears isFistAmazon first, so later calls go straight to the MAX
                // load.
                if (needsToRequestAmazonAd()){
                    isFistAmazon = false
                    amazonInterstitialNetworkAd?.loadAdInterstitialAmazon()
                } else {
                    interstitialAd?.loadAd()
                }
            } else {
                logger.verbose("AppLovin Max not inicialized")
            }
        }
    }

    /**
     * A missing ad or one that is not ready is reported to the viewer listener as AD_EXPIRED
     * instead of being shown.
     */
    override fun presentAd() {

        interstitialAd?.let {
            if (it.isReady){
                logger.verbose(LOG_PRESENT)
                it.showAd()
            } else {
                logger.verbose("AppLovinMax currentAd is null")
                adViewerListener?.onNetworkAdError(
                    this, NetworkAdPresentationError(AD_EXPIRED, "AppLovinMax currentAd is null")
                )
            }
        } ?: this.also { ad ->
            logger.verbose("AppLovinMax currentAd is null")
            ad.adViewerListener?.onNetworkAdError(
                this, NetworkAdPresentationError(AD_EXPIRED, "AppLovin currentAd is null")
            )
        }
    }

    override fun reset() {
        logger.verbose("reset")
        // Destroys the current MAX ad, then builds a new one only if an activity is available at
        // that moment.
        selfDestroy()
        AdTypeManager.instance?.activity?.let { interstitialAd = createAd(it, this) }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy so the destroyed ad sends no more callbacks here.
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
    }

    /** Private Methods */
    private fun createAd(activity: Activity, listener: MaxAdListener): MaxInterstitialAd {
        val interstitial = MaxInterstitialAd(zoneIdDefinedAppLovin, activity)
        interstitial.setListener(listener)
        interstitial.setRevenueListener(this)
        return interstitial
    }

    private fun toAdRequestError(errorCode: Int?): NetworkAdRequestError {
        // Codes 204 and the Amazon NO_FILL enum ordinal become NO_FILL, -22 becomes OTHER with the
        // not-initialized message, and any other code, null included, becomes OTHER.
        return when (errorCode) {
            204 -> NetworkAdRequestError(NO_FILL,"NO_FILL")
            AdError.ErrorCode.NO_FILL.ordinal -> NetworkAdRequestError(NO_FILL, NO_FILL.toString())
            -22 -> NetworkAdRequestError(OTHER, "Error code: $errorCode , message:AppLovinSDK not initialized")
            else -> NetworkAdRequestError(OTHER, "Error code: $errorCode")
        }
    }

    private fun initAdLoadAmazon() {
        amazonInterstitialNetworkAd = AmazonInterstitialNetworkAd()
        // Both the success and the error path end in a MAX load, so the Amazon outcome never stops
        // the interstitial from loading.
        amazonInterstitialNetworkAd?.init(zoneIdAmazon.orEmpty(), object : AmazonLoadAd {
            override fun onAmazonLoadAd(adResponse: DTBAdResponse) {
                interstitialAd?.setLocalExtraParameter("amazon_ad_response", adResponse)
                interstitialAd?.loadAd()
            }

            override fun onCodeError(adError: AdError) {
                interstitialAd?.setLocalExtraParameter("amazon_ad_error", adError)
                interstitialAd?.loadAd()
            }
        })
    }

    /**
     * Amazon initialization only affects logging here. The `return` inside `let` leaves the
     * function, so the result depends only on the first-load flag, a non-empty Amazon zone and an
     * existing Amazon ad.
     */
    private fun needsToRequestAmazonAd(): Boolean =
        NetworkAdProviderManager.isInitializationAmazon.also {
            if (!it && !zoneIdAmazon.isNullOrEmpty()) {
                logger.debug( "[STD][AMZN] Will NOT request Amazon because it is NOT initialized")
            }
        }.let {
            return isFistAmazon && zoneIdAmazon.isNullOrEmpty().not() && amazonInterstitialNetworkAd != null
        }
}
