/*
 * Wraps an AppLovin MAX banner view as a standard network ad, with an optional Amazon banner
 * request made before MAX loads. The init block reads the zone and per-network tags from the
 * query-string style definedTag. It then builds an adaptive or fixed-height MaxAdView inside the
 * activity's ad_container, and prepares an Amazon loader when an Amazon tag is present. loadAd and
 * reset start requests, and Amazon results are attached to the view as a local extra parameter
 * before the MAX load starts. The MAX callbacks set isAdReady, pass revenue and network name to
 * revenueListener, report success or a mapped failure to adLoaderListener, and show the view only
 * once it is displayed.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.lormeren.smartads.R
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AmazonLoadAd
import com.lormeren.smartads.adtype.standard.network.amazon.AmazonStandardLoadAd
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException

class AppLovinMaxStandardNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener, revenueListener: RevenueListener?, placementName: String? = "") :
    AbstractStandardNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener, revenueListener, placementName), MaxAdViewAdListener,
    MaxAdRevenueListener {
    private val logger: NetworkAdLogger
    private var adView: MaxAdView? = null
    private var amazonStandardLoad: AmazonStandardLoadAd? = null
    /**
     * Set true in onAdLoaded and false in reset; the failure callbacks read it to decide whether
     * to rebuild the view.
     */
    private var isAdReady = false
    /**
     * Latch that allows only one reset from onAdLoadFailed until onAdLoaded clears it again.
     */
    private var hasResetAfterFailure = false
    /**
     * Cleared once the Amazon loader is built or asked to load; needsToRequestAmazonAd returns
     * true only while it is still set.
     */
    private var isFistAmazon = true
    private var zoneId: String? = null
    private var definedTagAppLovin: String? = null
    private var definedTagAmazon: String? = null
    private var definedTagMax: String? = null

    //Banner Adaptable
    var mOrientation = -1
    /**
     * Values written to mOrientation by getCurrentOrientation; the initial -1 means the rotation
     * has not been read yet.
     */
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE = 2

    private var isAdaptiveBanner = true
    /**
     * Overwritten with the network placement of each loaded ad.
     */
    private var placementShown = ""
    private var isFirebaseAdImpression = false

    init {
        logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
        logger.verbose("Creating AppLovinMaxStandardNetworkAd")
        isAdaptiveBanner = AdTypeManager.adaptiveBanners
        isFirebaseAdImpression = AdTypeManager.FIREBASE_AD_IMPRESSION

        try {
            // The same definedTag is decoded once per key; a key that is absent leaves its field
            // null.
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
            definedTagAppLovin = URLHelper.decodeQueryString(definedTag)["APPLOVIN"]
            definedTagAmazon = URLHelper.decodeQueryString(definedTag)["AMAZON"]
        } catch (e: UnsupportedEncodingException) {
            // On a decode failure all three fields stay null, so MAX falls back to the raw
            // definedTag and no Amazon loader is built.
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        // Example: if the tag's query has APPLOVIN=x, MAX uses x; if it has no APPLOVIN key, MAX
        // uses the whole definedTag.
        definedTagMax = definedTagAppLovin ?: definedTag

        if (isAdaptiveBanner) {
            // The !! throws if AdTypeManager has no instance or no activity when this object is
            // constructed.
            createAd(definedTagMax, AdTypeManager.instance?.activity!!, this)
        } else {
            createBannerAd(definedTagMax, AdTypeManager.instance?.activity!!, this)
        }

        if (!definedTagAmazon.isNullOrEmpty()) {
            initAdLoadAmazon()
        }
    }

    /**
     * Builds a full-width banner whose height comes from R.dimen.banner_height; it stays GONE
     * until onAdDisplayed makes it visible.
     */
    private fun createBannerAd(zoneId: String?, activity: Activity, listener: MaxAdViewAdListener) {
        adView = MaxAdView(zoneId, activity).apply {
            setListener(listener)
        }

        val heightPx = activity.resources.getDimensionPixelSize(R.dimen.banner_height)

        adView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
        adView?.visibility = View.GONE

        logger.verbose("Create Stantard")
        //listen for revenues
        adView?.setRevenueListener(this)

        // The container is looked up by resource name at runtime; if no ad_container id exists,
        // the view is created but not attached anywhere.
        val rootView: ViewGroup? = activity.findViewById(activity.resources.getIdentifier("ad_container", "id", activity.packageName))

        rootView?.addView(adView)
    }

    /**
     * Builds the adaptive variant, whose height is the MAX adaptive banner height in dp, converted
     * to pixels for the layout params.
     */
    private fun createAd(zoneId: String?, activity: Activity, listener: MaxAdViewAdListener) {
        adView = MaxAdView(zoneId, activity).apply {
            setListener(listener)
        }

        adView?.setRevenueListener(this)

        val heightPx: Int = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)

        adView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)

        adView?.setExtraParameter("adaptive_banner", "true")
        // The width extra is passed to MAX exactly as given, -1.
        adView?.setLocalExtraParameter("adaptive_banner_width", -1)

        // Tablets, judged by R.bool.isTablet, get 90 as the adaptive size argument; all other
        // devices get 50.
        val scale: Int = if (activity.resources.getBoolean(R.bool.isTablet)) {
            90
        } else {
            50
        }

        val adFullSize = adView?.adFormat?.getAdaptiveSize(scale, activity)?.height

        logger.verbose("AdaptiveBanner set value Create: $scale ")

        // Refreshes mOrientation from the display rotation each time an adaptive view is built.
        getCurrentOrientation()

        adView?.visibility = View.GONE

        val rootView: ViewGroup? = activity.findViewById(activity.resources.getIdentifier("ad_container", "id", activity.packageName))

        rootView?.addView(adView)

        logger.verbose("Create Stantard AdaptiveBanner")
    }

    private fun initAdLoadAmazon() {
        isFistAmazon = false

        amazonStandardLoad = AmazonStandardLoadAd().apply {
            // Both callbacks store their result under the same key, amazon_ad_response, and then
            // start the MAX load, so MAX loads whether Amazon returned a bid or an error.
            init(definedTagAmazon, object : AmazonLoadAd {
                override fun onCodeError(adError: AdError) {
                    adView?.setLocalExtraParameter("amazon_ad_response", adError)
                    adView?.loadAd()
                }

                override fun onAmazonLoadAd(adResponse: DTBAdResponse) {
                    adView?.setLocalExtraParameter("amazon_ad_response", adResponse)
                    adView?.loadAd()
                }

            })
        }
    }

    override val view: View? get() = adView

    override val size: RectF get() {
        if (adView != null) {
            // The rectangle is built from the view's left and top plus its width and height; with
            // no view, an empty RectF is returned.
            return RectF(adView!!.left.toFloat(), adView!!.top.toFloat(), adView!!.width.toFloat(), adView!!.height.toFloat())
        }

        return RectF()
    }

    override fun isInitialized(): Boolean = true

    override fun isLoaded(): Boolean = isAdReady

    /**
     * When the AppLovin SDK is not initialized, the method only logs and no listener is notified.
     */
    override fun loadAd() {
        //Validation is applovin is initialized
        if (AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized) {
            logger.verbose(LOG_LOAD)
            // Hidden while a request is in flight; onAdDisplayed makes it visible again.
            adView?.visibility = View.GONE

            if (needsToRequestAmazonAd()) {
                isFistAmazon = false
                amazonStandardLoad?.loadAdStandardAmazon()
            } else {
                adView?.loadAd()
            }
        } else {
            logger.verbose("AppLovin Max not inicialized")
        }
    }

    /**
     * Destroys the current view and clears the ready flag, then either requests an Amazon bid or
     * builds a fresh view in ad_container with the current banner style and loads it.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        isAdReady = false

        if (needsToRequestAmazonAd()) {
            isFistAmazon = false
            amazonStandardLoad?.loadAdStandardAmazon()
        } else {
            adView?.loadAd()

            //Load a new Ad for a new request
            if (isAdaptiveBanner) {
                createAd(definedTagMax, AdTypeManager.instance?.activity!!, this)
            } else {
                createBannerAd(definedTagMax, AdTypeManager.instance?.activity!!, this)
            }

            if (adView != null) {
                adView?.loadAd()
            } else {
                logger.verbose("adview Null")
            }
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy so the old view's later callbacks don't reach
        // this object; the view is neither removed from its parent nor set to null here.
        adView?.setListener(null)
        adView?.destroy()
    }

    override fun onAdLoaded(ad: MaxAd) {
        logger.verbose(LOG_LOADED)
        // Marks success and clears the reset latch, so a later load failure can trigger a reset
        // again.
        isAdReady = true
        hasResetAfterFailure = false

        logger.verbose("Info revenue load ad ${ad.revenue}")
        // Reports the estimated revenue at load time; onAdRevenuePaid reports revenue again when
        // it is paid.
        revenueListener?.requestRevenueUsd(ad.revenue)

        if (ad.networkName != null) {
            revenueListener?.requestNetworkName(ad.networkName.toString())
        }

        logger.verbose("[DBG][STD][APPLOVIN] didLoadAd " + " [adUnitIdentifier:" + ad.adUnitId + "] [networkName:" + ad.networkName + "] " +
                " [networkPlacement:" + ad.networkPlacement + "] [creativeId: " + ad.creativeId + "]")

        adLoaderListener?.onNetworkFinishLoadAd(this)
        placementShown = ad.networkPlacement

        logger.verbose("height: ${ad.size?.height} , width: ${ad.size?.width}")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose(LOG_FAIL, "Load error [errorCode = ${error.code}] , " + " [message = ${error.message}")

        // Resets only when there is no view, or the view is detached and nothing has loaded; a
        // banner already on screen keeps its view after a failed refresh. Only one reset is made
        // until a load succeeds.
        if ((adView == null || (adView!!.parent == null && !isAdReady)) && !hasResetAfterFailure) {
            hasResetAfterFailure = true
            reset()
        }

        // The failure is reported after any reset, so the listener hears of it even while a new
        // view is loading.
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(error.code))
    }

    /**
     * A click is reported to the viewer as three events in a row, in this order: opened, clicked,
     * closed.
     */
    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdOpened(this)
        adViewerListener?.onNetworkAdClicked(this)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        logger.verbose(LOG_FAIL, "Load error [errorCode = ${error.code}]  , " + " [message = ${error.message}")

        // Uses the same view condition as onAdLoadFailed but without the hasResetAfterFailure
        // latch, so every matching display failure resets.
        if (adView == null || (adView!!.parent == null && !isAdReady)) {
            reset()
        }

        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(error.code))
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) {
        logger.verbose("onBannerDisplayed")
        logger.verbose("onBannerShown")
        adView?.visibility = View.VISIBLE
    }

    override fun onAdHidden(ad: MaxAd) {}

    /**
     * Re-sends revenue and an opened event to the viewer, optionally forwards the ad to the
     * Firebase revenue tracker, and passes network details to the viewer's tracker.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.verbose("Info revenue in onAdRevenuePaid ${ad.revenue}")
        revenueListener?.requestRevenueUsd(ad.revenue)

        //Notification Opened
        adViewerListener?.onNetworkAdOpened(this)


        // Send Firebase Event Revenue
        if (isFirebaseAdImpression) {
            TrackAdRevenue.sendTrackerRevenue(ad, "Standard", isFirebaseAdImpression)
        } else {
            logger.verbose("Firebase Ad Impression AeConfig is - $isFirebaseAdImpression - Standard")
        }

        //Add Tracking
        adViewerListener?.trackAdRevenue(ad.revenue, ad.networkName.toString(), ad.adUnitId.toString(), ad.networkPlacement.toString())
    }

    /**
     * The log only notes that Amazon is not initialized; the return value doesn't check that flag
     * and needs isFistAmazon, a non-empty Amazon tag and an existing loader.
     */
    private fun needsToRequestAmazonAd(): Boolean {
        if (!NetworkAdProviderManager.isInitializationAmazon && !definedTagAmazon.isNullOrEmpty()) {
            logger.debug("[STD][AMZN] Will NOT request Amazon because it is NOT initialized")
        }

        return isFistAmazon && !definedTagAmazon.isNullOrEmpty() && amazonStandardLoad != null
    }

    /**
     * Example: 204 maps to NO_FILL; -22 maps to OTHER with the not-initialized message; any other
     * code, such as 500, maps to OTHER with the message "Error code: 500".
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        if (errorCode == 204) {
            return NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString())
        } else if (errorCode == AdError.ErrorCode.NO_FILL.ordinal) {
            return NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString())
        } else if (errorCode == -22) { //AppLovinSDK not initialized
            return NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode , message:AppLovinSDK not initialized")
        } else {
            return NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode")
        }
    }

    /*Banner Adaptable */

    /**
     * Updates mOrientation from the current display rotation.
     */
    private fun getCurrentOrientation() {
        val windowManager = AdTypeManager.instance?.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val orientation: Int = windowManager.defaultDisplay.rotation

        // Rotations 0 and 180 count as portrait and 90 and 270 as landscape; any other value
        // leaves mOrientation unchanged.
        when (orientation) {
            Surface.ROTATION_0 -> {
                mOrientation = ORIENTATION_PORTRAIT
            }
            Surface.ROTATION_90 -> {
                mOrientation = ORIENTATION_LANDSCAPE
            }
            Surface.ROTATION_180 -> {
                mOrientation = ORIENTATION_PORTRAIT
            }
            Surface.ROTATION_270 -> {
                mOrientation = ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * Moves the banner to another container, first detaching it from its current parent, because a
     * view can have only one parent.
     */
    fun setUpdateView(containerView: ViewGroup, ) {

        if (adView != null) {
            if (adView?.parent != null) {
                (adView?.parent as ViewGroup).removeView(adView)
            }
        }

        containerView.addView(adView)
    }


}
