/*
 * Wraps an AppLovin MAX native ad loader as a network ad under AbstractNativeAdNetworkAd: it
 * requests native ads, keeps the last loaded MaxAd and its view, reports load results, clicks and
 * revenue to the base listeners, and lays the ad out on screen. Within this class the loader is
 * built only by reset, so reset has to run before loadAd can send a request. NativeAdListener then
 * stores loadedNativeAd and nativeView, or schedules a retry. presentNativeAd later clears the
 * per-presentation fields, fills them from the SmartAd, fills the stored view and hands it,
 * wrapped in a new FrameLayout, to the NativeAdViewGroup.
 */
package com.lormeren.smartads.adtype.nativead.network

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.nativead.callback.NativeAdViewGroup
import com.lormeren.smartads.adtype.nativead.utils.CustomViewAdvance
import com.lormeren.smartads.adtype.nativead.utils.NativeThemeView
import com.lormeren.smartads.adtype.nativead.view.RoundRectCornerImageView
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.nativead.Ad
import com.lormeren.smartads.entity.nativead.Design
import com.lormeren.smartads.entity.nativead.NativeAdTheme
import com.lormeren.smartads.entity.nativead.Position
import com.lormeren.smartads.entity.nativead.Size
import com.lormeren.smartads.entity.nativead.SmartAd
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.helper.UtilDimension
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Implements MaxAdRevenueListener itself, so createNativeAdLoader can register this instance for
 * paid-revenue events.
 */
class AppLovinNativeAdNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?,
    revenueListener: RevenueListener
) : AbstractNativeAdNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener, revenueListener, placementName), MaxAdRevenueListener {

    private val logger = NetworkAdLogger(
        AppLovinNativeAdNetworkAd::class.java.simpleName,
        AdTypeModel.NATIVE_AD.logValue,
        this
    )
    /**
     * Built only by createNativeAdLoader. Until reset has run it is null, and every
     * nativeAdLoader?. call is skipped.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Non-null means an ad is ready; isLoaded and presentNativeAd both depend on it. Each path
     * that replaces or drops it first passes the old ad to the loader's destroy.
     */
    private var loadedNativeAd: MaxAd? = null
    /**
     * View that AppLovin filled in onNativeAdLoaded. The layout methods look up child views by id
     * in it and then reparent it into a new frame.
     */
    private var nativeView: MaxNativeAdView? = null
    private val SMALL_NATIVE_AD = "small"
    private val MEDIUM_NATIVE_AD = "medium"
    private val ADVANCED_NATIVE_AD = "advanced"

    /**
     * Set from placementMap["size"] on each presentation. onListenerShowNativeAd reads it to
     * choose which callback to use.
     */
    private var typeNative: String = ""
    private var isLoadFirst: Boolean = false

    /**
     * Screen offset of the frame that holds the ad. presentNativeAd and setPosition reset it to 0
     * and then fill it from the orientation-specific position.
     */
    var x: Float = 0.0f

    var y: Float = 0.0f
    private var nativeAdContainerView: ViewGroup? = null
    /**
     * Default container size in pixels. It is passed to showNativeAdViewGroup unless
     * setContainerNativeAd overwrites it with a width or height from the SmartAd size.
     */
    private var width: Float = UtilDimension.convertPxFromDp(355f)
    private var height: Float = UtilDimension.convertPxFromDp(230f)
    /**
     * Copied once at construction, so later changes to AdTypeManager.FIREBASE_AD_IMPRESSION do not
     * reach an existing instance.
     */
    private var isFirebaseAdImpression: Boolean = AdTypeManager.FIREBASE_AD_IMPRESSION
    /**
     * A Double so it can go straight into Math.min and pow in the backoff formula. Nothing in this
     * class resets it.
     */
    private var retryAttempt = 0.0

    /**
     * Container size and position for the current presentation. setInfoNativeContainer sets them
     * only when both are present, and resetNativeValue clears them.
     */
    private var size: Size? = null
    private var position: Position? = null

    /**
     * Theme styles per element, copied from NativeAdTheme by setThemeLayout and passed to
     * NativeThemeView.setThemeView when the view is filled.
     */
    private var backgroundView: AdView? = null
    private var adAttibutionView: AdView? = null
    private var adIconView: AdView? = null
    private var adTitleView: AdView? = null
    private var adBodyView: AdView? = null
    private var adImageView: AdView? = null
    private var adButtonView: AdView? = null

    private var adAttibutionText: AdTextView? = null
    private var adTitleText: AdTextView? = null
    private var adBodyText: AdTextView? = null
    private var adButtonText: AdTextView? = null

    /**
     * Design entries per element, copied by setDesignView. customViewAdvance passes them to
     * CustomViewAdvance.setDesignComponent. adAttribution is stored but never passed on there.
     */
    private var adAttribution: Ad? = null
    private var adIcon: Ad? = null
    private var adTitle: Ad? = null
    private var adBody: Ad? = null
    private var adMedia: Ad? = null
    private var adButton: Ad? = null

    private var zoneId: String? = null
    /**
     * Ad unit id given to MaxNativeAdLoader: the decoded "zone" value when there is one, otherwise
     * the whole definedTag.
     */
    private var definedTagMax: String

    init {
        logger.verbose("Creating AppLovinNativeAdNetworkAd")

        try {
            // If the decoded map has no "zone" entry, or decoding throws, zoneId stays null and
            // definedTag is used unchanged.
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        definedTagMax = zoneId ?: definedTag
    }

    /**
     * Makes a new view for each request. The binder maps the layout's title, body, icon, media
     * container and call-to-action ids to the fields the MAX SDK fills in.
     */
    private fun createNativeAdView(): MaxNativeAdView {

        val layout = R.layout.native_ads_app_lovin_advanced

        val binder = MaxNativeAdViewBinder.Builder(layout)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setCallToActionButtonId(R.id.cta_button)
            .build()

        // Needs AdTypeManager.instance to be non-null; the !! throws otherwise. The activity
        // serves as the view's context.
        return MaxNativeAdView(binder, AdTypeManager.instance!!.activity)
    }

    /**
     * Reports itself initialized unconditionally. The actual SDK readiness check happens inside
     * loadAd.
     */
    override fun isInitialized(): Boolean {
        return true
    }

    override fun isLoaded(): Boolean {
        return loadedNativeAd != null
    }

    override fun presentAd() {
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The !! throws a NullPointerException when AdTypeManager.instance or its activity is
        // null. That throw is outside the try below.
        val isSdkInitialized = AppLovinSdk.getInstance(AdTypeManager.instance?.activity!!).isInitialized
        if (isSdkInitialized){
            // Destroys the held ad and clears the reference before asking for a new one.
            loadedNativeAd?.let {
                nativeAdLoader?.destroy(loadedNativeAd)
            }
            loadedNativeAd = null
            try {
                // Exceptions from the request are swallowed. Their message is logged only when
                // AppEngine reports an intranet build, so a failed call leaves loadedNativeAd null
                // with no listener callback.
                nativeAdLoader?.loadAd(createNativeAdView())
            } catch (e: Exception) {
                if(AppEngine.instance().isIntranet){
                    logger.verbose("${e.message}")
                }
            }
        } else {
            logger.verbose("AppLovin Max not inicialized")
        }
    }

    /**
     * Drops the held ad and then builds a fresh loader with both listeners attached. This is what
     * makes later loadAd calls reach the SDK.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        createNativeAdLoader()
    }

    /**
     * Releases the held ad through the loader but keeps the loader itself, so a later loadAd can
     * reuse it.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        loadedNativeAd?.let {
            nativeAdLoader?.destroy(loadedNativeAd)
        }
        loadedNativeAd = null
    }

    /**
     * Forwards revenue to three places in order: the revenue listener, the tracker when the
     * Firebase flag is on, and the viewer listener with network, unit and placement as strings.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        revenueListener?.requestRevenueUsd(ad.revenue)

        if (isFirebaseAdImpression) {
            TrackAdRevenue.sendTrackerRevenue(ad, "native", isFirebaseAdImpression)
        } else {
            logger.verbose("Firebase Ad Impression AeConfig is - false - native")
        }

        adViewerListener?.trackAdRevenue(
            ad.revenue,
            ad.networkName.toString(),
            ad.adUnitId.toString(),
            ad.networkPlacement.toString()
        )

    }

    /**
     * Inner class, so its callbacks write straight into the outer instance's fields and report
     * with the outer instance as the network ad.
     */
    private inner class NativeAdListener : MaxNativeAdListener() {

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {
            // Destroys any ad still held before replacing it. Without this, loading again while an
            // ad is held would leave the old one alive in the loader.
            loadedNativeAd?.let { nativeAdLoader?.destroy(loadedNativeAd) }
            revenueListener?.requestRevenueUsd(nativeAd.revenue)
            if (nativeAd.networkName != null) {
                revenueListener?.requestNetworkName(nativeAd.networkName.toString())
            }
            isLoadFirst = true
            loadedNativeAd = nativeAd
            nativeView = nativeAdView
            logger.verbose("[DBG][NAT][APPLOVIN] didLoadAd  [adUnitIdentifier:${nativeAd.adUnitId}] [networkName:${nativeAd.networkName}]  [networkPlacement:${nativeAd.networkPlacement}] [creativeId: ${nativeAd.creativeId}]")
            // Signals completion only after loadedNativeAd and nativeView are stored, so a
            // listener that presents right away finds them set.
            adLoaderListener?.onNetworkFinishLoadAd(this@AppLovinNativeAdNetworkAd)
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            logger.verbose(
                LOG_FAIL, "Load error [code = ${error.code}.code] , [ message = ${error.message}]")
            // The failure is reported first and the retry is scheduled afterwards; the error code
            // goes through toAdRequestError.
            adLoaderListener?.onNetworkFailedLoadAd(this@AppLovinNativeAdNetworkAd, error.code.toAdRequestError())
            retryAttempt++
            // Exponential backoff, capped at 2^6 seconds
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(Math.min(6.0, retryAttempt)).toLong())
            if (loadedNativeAd != null)
                // Both branches post the same new request after the delay; only the log text
                // differs. Handler() with no Looper argument binds to the calling thread's looper.
                Handler().postDelayed({
                    nativeAdLoader?.loadAd(createNativeAdView())
                    logger.error(" Tentando pegar um ad apos onAdFailedToLoad loadAd")
                }, delayMillis)
            else
                Handler().postDelayed({
                    nativeAdLoader?.loadAd(createNativeAdView())
                    logger.error("Tentando pegar um ad apos, view destruida , onAdFailedToLoad loadAd")
                }, delayMillis)
        }

        override fun onNativeAdClicked(nativeAd: MaxAd) {

            logger.verbose(LOG_CLICK)
            adViewerListener?.onNetworkAdClicked(this@AppLovinNativeAdNetworkAd)
        }
    }

    /**
     * Entry point for showing a loaded ad. On any failure path it reports through errorGeneric
     * rather than throwing, except when the size cast fails.
     */
    fun presentNativeAd(smartAd: SmartAd?, placementMap: Map<String, Any?>, nativeAdViewGroup: NativeAdViewGroup) {
        // Clears theme, design, size and position from any earlier presentation, so values missing
        // from this SmartAd do not carry over.
        resetNativeValue()
        logger.verbose(LOG_PRESENT)

        if (loadedNativeAd != null) {
            x = 0.0f
            y = 0.0f
            val nativeAdTheme = smartAd?.smartAdsModel?.nativeAdTheme
            setThemeLayout(nativeAdTheme)
            setPosition(smartAd)
            // placementMap must hold a String under "size". A missing or non-String value makes
            // this cast throw.
            typeNative = placementMap["size"] as String
            AdTypeManager.instance?.activity?.applicationContext
            // Only "advanced" renders anything. "medium" and "small" just log, and any other value
            // falls through silently. None of these three cases calls the viewer's error callback.
            when (typeNative) {
                ADVANCED_NATIVE_AD -> run {
                    logger.verbose(ADVANCED_NATIVE_AD)
                    loadedNativeAd?.let {
                        infoNativeAd(it, nativeAdViewGroup)
                    } ?: errorGeneric()
                }
                MEDIUM_NATIVE_AD -> {
                    logger.verbose(MEDIUM_NATIVE_AD)
                    logger.verbose("not supported for this version ad native type $MEDIUM_NATIVE_AD ")
                }
                SMALL_NATIVE_AD -> {
                    logger.verbose(SMALL_NATIVE_AD)
                    logger.verbose("not supported for this version ad native type $SMALL_NATIVE_AD ")
                }
            }
        } else {
            errorGeneric()
        }
    }

    /**
     * Fixed layout in dp for a medium template: each child gets a Size built from converted dp
     * values plus a fixed offset. The media view is appended to its container when AppLovin
     * supplies one.
     */
    private fun infoNativeMedium(ad: MaxAd, adNativeView: NativeAdViewGroup) {
        nativeView?.let {
            val notPosition = Position(null, null)
            val origin = Position("0", "0")
            var elementSize: Size = Size(
                UtilDimension.convertPxFromDp(370F).toString(),
                UtilDimension.convertPxFromDp(350F).toString())
            var elementLayout: Ad = Ad(origin, elementSize)
            var container = it.findViewById<View>(R.id.container_native_ad_app_lovin)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 0f, 0f)
            val background = it.findViewById<View>(R.id.container_native_ad_app_lovin)
            NativeThemeView.setThemeView(background, backgroundView, null)
            elementSize = Size(
                UtilDimension.convertPxFromDp(19F).toString(),
                UtilDimension.convertPxFromDp(14F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.ad_attribution)
            // The attribution view is passed a null Ad, so only the offset reaches it here; the
            // elementLayout built just above goes unused.
            CustomViewAdvance.setDesignComponent(null, container, 8f, 4f)
            elementSize = Size(
                UtilDimension.convertPxFromDp(53F).toString(),
                UtilDimension.convertPxFromDp(53F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.icon_image_view)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 15f, 23f)
            elementSize = Size(
                UtilDimension.convertPxFromDp(260F).toString(),
                UtilDimension.convertPxFromDp(20F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.title_text_view)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 91f, 23f)
            val title = it.findViewById<View>(R.id.title_text_view)
            NativeThemeView.setThemeView(title, adTitleView, adTitleText)
            elementSize = Size(
                UtilDimension.convertPxFromDp(260F).toString(),
                UtilDimension.convertPxFromDp(28F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.body_text_view)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 91f, 48f)
            val body = it.findViewById<View>(R.id.body_text_view)
            NativeThemeView.setThemeView(body, adBodyView, adBodyText)
            elementSize = Size(
                UtilDimension.convertPxFromDp(330F).toString(),
                UtilDimension.convertPxFromDp(154F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.media_view_container)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 15f, 90f)
            val nativeAd = ad.nativeAd
            nativeAd?.mediaView?.let { s ->
                val mediaContainer = it.findViewById<FrameLayout>(R.id.media_view_container)
                mediaContainer.addView(s)
            }
            elementSize = Size(
                UtilDimension.convertPxFromDp(330F).toString(),
                UtilDimension.convertPxFromDp(62F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.cta_button)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 15f, 260f)
            val cta = it.findViewById<Button>(R.id.cta_button)
            NativeThemeView.setThemeView(cta, adButtonView, adButtonText)
        }
        // A new frame is created on every call. It holds nativeView, sits at the current x and y
        // offset, and is passed to onListenerShowNativeAd.
        val parent = AdTypeManager.instance?.activity?.let { createFrameView(it) }
        parent?.let {
            if (it.parent != null) {
                it.removeView(nativeView)
            }
            it.addView(nativeView)
        }
        parent?.let {
            it.x = x
            it.y = y
        }

        // Elevation only exists from API 21 (LOLLIPOP), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parent?.let {
                it.elevation = 7F
            }
        }
        logger.verbose("Show View")
        parent?.let {
            onListenerShowNativeAd(it, adNativeView)
        }
    }

    /**
     * Fixed small template. The icon size is built first and kept in iconLayout, because
     * elementSize is reused for the attribution view before the icon is laid out.
     */
    private fun infoNativeSmall(ad: MaxAd, adNativeView: NativeAdViewGroup) {
        logger.verbose("Load view NativeAd")
        nativeView?.let {
            val notPosition = Position(null, null)
            var elementSize: Size = Size(
                UtilDimension.convertPxFromDp(355F).toString(),
                UtilDimension.convertPxFromDp(91F).toString())
            var elementLayout: Ad = Ad(notPosition, elementSize)
            var container = it.findViewById<View>(R.id.container_native_ad_app_lovin)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 0f, 0f)
            val background = it.findViewById<View>(R.id.container_native_ad_app_lovin)
            NativeThemeView.setThemeView(background, backgroundView, null)
            elementSize = Size(
                UtilDimension.convertPxFromDp(53F).toString(),
                UtilDimension.convertPxFromDp(53F).toString())
            val iconLayout = Ad(notPosition, elementSize)
            elementSize = Size(
                UtilDimension.convertPxFromDp(19F).toString(),
                UtilDimension.convertPxFromDp(14F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.ad_attribution)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 6f, 7f)
            container = it.findViewById(R.id.icon_image_view)
            CustomViewAdvance.setDesignComponent(iconLayout, container, 6f, 30f)
            elementSize = Size(
                UtilDimension.convertPxFromDp(164F).toString(),
                UtilDimension.convertPxFromDp(16F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.title_text_view)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 67f, 29f)
            val title = it.findViewById<View>(R.id.title_text_view)
            NativeThemeView.setThemeView(title, adTitleView, adTitleText)
            elementSize = Size(
                UtilDimension.convertPxFromDp(191F).toString(),
                UtilDimension.convertPxFromDp(28F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.body_text_view)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 67f, 55f)
            val body = it.findViewById<View>(R.id.body_text_view)
            NativeThemeView.setThemeView(body, adBodyView, adBodyText)
            elementSize = Size(
                UtilDimension.convertPxFromDp(79F).toString(),
                UtilDimension.convertPxFromDp(50F).toString())
            elementLayout = Ad(notPosition, elementSize)
            container = it.findViewById(R.id.cta_button)
            CustomViewAdvance.setDesignComponent(elementLayout, container, 268f, 30f)
            val cta = it.findViewById<Button>(R.id.cta_button)
            NativeThemeView.setThemeView(cta, adButtonView, adButtonText)

            // Same wrapping as the medium layout: a new frame at x, y with elevation 7 on API 21
            // and above, reported through onListenerShowNativeAd.
            val parent = AdTypeManager.instance?.activity?.let { activity -> createFrameView(activity) }
            parent?.let { frame ->
                if (frame.parent != null) {
                    frame.removeView(it)
                }
                frame.addView(it)
            }
            parent?.let { frame ->
                frame.x = x
                frame.y = y
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parent?.let { frame ->
                    frame.elevation = 7F
                }
            }
            logger.verbose("Show View")
            parent?.let { frame ->
                onListenerShowNativeAd(frame, adNativeView)
            }
        }
    }

    /**
     * Fills the stored view with the ad's text and images and applies the theme styles. It then
     * hands off to customViewAdvance for sizing, placement and display. Nothing happens when
     * nativeView is null.
     */
    private fun infoNativeAd(ad: MaxAd, adNativeView: NativeAdViewGroup) {
        logger.verbose("Load view NativeAd")
        nativeView?.let {
            if (typeNative == ADVANCED_NATIVE_AD) {
                // The background style is applied only when it sets a background colour and the
                // layout has the container id.
                if (backgroundView?.backgroundColor != null && it.findViewById<View>(R.id.container_native_ad_app_lovin) != null) {
                    val container = it.findViewById<View>(R.id.container_native_ad_app_lovin)
                    NativeThemeView.setThemeView(container, backgroundView, null)
                }
            }
            ad.nativeAd?.let { maxNativeAd ->
                maxNativeAd.callToAction?.let { title ->
                    it.findViewById<Button>(R.id.cta_button).text = title
                }
            }
            val cta = it.findViewById<Button>(R.id.cta_button)
            NativeThemeView.setThemeView(cta, adButtonView, adButtonText)
            // True only when the theme's uppercased flag is exactly true; null or false keeps the
            // text in mixed case.
            cta.isAllCaps = if (adButtonText?.uppercased != null && adButtonText?.uppercased == true) true else false
            ad.nativeAd?.let { maxNativeAd ->
                maxNativeAd.title?.let { title ->
                    it.findViewById<TextView>(R.id.title_text_view).text = title
                }
            }
            val title = it.findViewById<View>(R.id.title_text_view)
            NativeThemeView.setThemeView(title, adTitleView, adTitleText)
            ad.nativeAd?.let { maxNativeAd ->
                maxNativeAd.body?.let { body ->
                    it.findViewById<TextView>(R.id.body_text_view).text = body
                }
            }
            val body = it.findViewById<View>(R.id.body_text_view)
            NativeThemeView.setThemeView(body, adBodyView, adBodyText)

            // Prefer the icon; fall back to the main image when no icon URI is available
            if (ad.nativeAd != null) {
                if (ad.nativeAd?.icon != null && ad.nativeAd?.icon?.uri != null) {
                    it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view).setImageURI(ad.nativeAd?.icon?.uri)
                } else if (ad.nativeAd?.mainImage != null && ad.nativeAd?.mainImage?.uri != null) {
                    it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view).setImageURI(ad.nativeAd?.mainImage?.uri)
                }
            }
            adImageView?.let { _adImage ->
                if (_adImage.cornerRadius != null && adImageView?.cornerRadius != "0.0") {
                    adImageView?.let { adImage ->
                        val cornerR = adImage.cornerRadius
                        cornerR?.let { corner ->
                            it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view).setonDraw(corner.toFloat())
                        }
                    }
                }
            }
            val container = it.findViewById<View>(R.id.ad_attribution)
            NativeThemeView.setThemeView(container, adAttibutionView, adAttibutionText)
            val mediaViewContainer = it.findViewById<FrameLayout>(R.id.media_view_container)
            // Cleared first so that presenting again does not stack a second media view next to
            // the old one.
            if (mediaViewContainer.childCount > 0) it.findViewById<FrameLayout>(R.id.media_view_container).removeAllViews()
            // Nothing is added when ad.nativeAd or its media view is null.
            ad.nativeAd?.mediaView?.let { mediaViewContainer.addView(it) }
            customViewAdvance(it, ad, adNativeView)
        }
    }

    /**
     * Positions the frame, sizes the container and places each child. It then reparents the ad
     * view into the new frame and reports it to the NativeAdViewGroup.
     */
    private fun customViewAdvance(nativeView: MaxNativeAdView, ad: MaxAd?, adNativeView: NativeAdViewGroup) {
        logger.verbose("Custom layout native Advance")
        ad?.let {
            logger.verbose("Ad not null")
        } ?: logger.verbose("Ad null")
        // Null when AdTypeManager has no activity. In that case the view is sized and placed but
        // never added or reported.
        val parent = AdTypeManager.instance?.activity?.let { createFrameView(it) }

        parent?.let {
            it.x = x
            it.y = y
        }

        logger.verbose("Custom layout native Advance position Y send: $y positio X : $x")

        val view = nativeView
        // Container size has to be set before the children are placed, so that width and height
        // already hold the values sent on to showNativeAdViewGroup.
        setContainerNativeAd(view)

        nativeView.let {

            // Each child is passed its design Ad (null when the SmartAd gave none) together with
            // fixed fallback offsets. A missing id skips only that child.
            it.findViewById<View>(R.id.media_view_container)?.let {
                CustomViewAdvance.setDesignComponent(
                    adMedia,
                    nativeView.findViewById(R.id.media_view_container),
                    8f,
                    27f
                )
            }
            it.findViewById<View>(R.id.icon_image_view)?.let {
                CustomViewAdvance.setDesignComponent(
                    adIcon,
                    nativeView.findViewById(R.id.icon_image_view),
                    6f,
                    169f
                )
            }
            it.findViewById<View>(R.id.title_text_view)?.let {
                CustomViewAdvance.setDesignComponent(
                    adTitle,
                    nativeView.findViewById(R.id.title_text_view),
                    67f,
                    168f
                )
            }
            it.findViewById<View>(R.id.body_text_view)?.let {
                CustomViewAdvance.setDesignComponent(
                    adBody,
                    nativeView.findViewById(R.id.body_text_view),
                    67f,
                    194f
                )
            }
            it.findViewById<View>(R.id.cta_button)?.let {
                CustomViewAdvance.setDesignComponent(
                    adButton,
                    nativeView.findViewById(R.id.cta_button),
                    268f,
                    169f
                )
            }
        }

        // Elevation 7 on the inner container, guarded because the property exists only from API
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val container =
                nativeView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin)
            container.elevation = 7F
        }

        logger.verbose("Finish Custom layout native Advance")
        logger.verbose("Show View")

        // The frame was just created, so this removal runs only if something has attached it in
        // between.
        parent?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(parent)
            }
        }

        (view.parent as? ViewGroup)?.removeView(view)
        // The ad view is detached from any earlier frame first, because Android's addView throws
        // for a child that already has a parent.
        parent?.addView(view)
        parent?.let {
            onListenerShowNativeAd(it, adNativeView)
        }
    }

    /**
     * Reports an AD_ERROR presentation error with the detail "not found ". Used when no ad is
     * loaded or the advanced branch finds no ad.
     */
    private fun errorGeneric() {
        val detail = "not found "
        val error = NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
            detail
        )
        adViewerListener?.onNetworkAdError(this, error)
    }

    private fun setContainerNativeAd(adView: View) {
        // Returns when size is null or has neither dimension. Each dimension present is parsed
        // with toFloat, so a non-numeric string throws NumberFormatException.
        if (size?.height == null && size?.width == null) return
        var _container = adView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin)
        val _param = _container?.layoutParams

        if (size?.width != null) {
            val _width = size?.width
            _width?.let {
                // Example: a width of "320" sets width to 320.0 and the layout width to 320 px.
                width = it.toFloat()
                _param?.width = it.toFloat().roundToInt()
            }
        }
        if (size?.height != null) {
            val _height = size?.height
            _height?.let {
                height = it.toFloat()
                _param?.height = it.toFloat().roundToInt()
            }
        }
        // The container's params object is edited in place and then assigned back. Reassigning
        // makes the new width and height take effect on the next layout.
        if (adView.findViewById<View>(R.id.container_native_ad_app_lovin) != null) {
            val _containerAdView = adView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin)
            _containerAdView?.layoutParams = _param
        }
        _container = adView.findViewById(R.id.container_native_ad_app_lovin)
        _container?.layoutParams = _param
    }

    /**
     * Registers this instance for revenue and a new NativeAdListener for load, failure and click
     * callbacks. Each call replaces the loader that was there before.
     */
    private fun createNativeAdLoader() {
        nativeAdLoader = MaxNativeAdLoader(definedTagMax, AdTypeManager.instance!!.activity)
        nativeAdLoader?.setRevenueListener(this)
        nativeAdLoader?.setNativeAdListener(NativeAdListener())
    }

    /**
     * Maps a MAX error code: 204 becomes NO_FILL, and -22 becomes OTHER with a detail string
     * naming the code. Every other code becomes OTHER with the default empty message. A null
     * receiver throws IllegalArgumentException.
     */
    private fun Int?.toAdRequestError(errorMessage: String = ""): NetworkAdRequestError {
        if (this == null) {
            throw IllegalArgumentException(String.format("Could not parse errorCode: %s", null))
        }
        return when (this) {
            204 -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "NO_FILL")
            }
            -22 -> {
                val detail = "Error code: $this , message:AppLovinSDK not initialized"
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    detail
                )
            }
            else -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, errorMessage)
            }
        }
    }

    /**
     * Wrap-content frame that becomes the ad's on-screen parent. A new one is made on each
     * presentation, so frames are not shared between showings.
     */
    private fun createFrameView(activity: Activity): FrameLayout {
        val parent = FrameLayout(activity)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        parent.layoutParams = layoutParams
        return parent
    }

    /**
     * A null theme sets every style field to null, and setThemeView then receives null styles for
     * each element.
     */
    private fun setThemeLayout(nativeAdTheme: NativeAdTheme?) {
        backgroundView = nativeAdTheme?.backgroundView
        adAttibutionView = nativeAdTheme?.adAttibutionView
        adIconView = nativeAdTheme?.adIconView
        adTitleView = nativeAdTheme?.adTitleView
        adBodyView = nativeAdTheme?.adBodyView
        adImageView = nativeAdTheme?.adImageView
        adButtonView = nativeAdTheme?.adButtonView
        adAttibutionText = nativeAdTheme?.adAttibutionText
        adTitleText = nativeAdTheme?.adTitleText
        adBodyText = nativeAdTheme?.adBodyText
        adButtonText = nativeAdTheme?.adButtonText
    }

    private fun setDesignView(design: Design) {
        adAttribution = design.adAttribution
        adIcon = design.adIcon
        adTitle = design.adTitle
        adBody = design.adBody
        adMedia = design.adMedia
        adButton = design.adButton
    }

    private fun setInfoNativeContainer(paramPosition: Position, paramSize: Size) {
        position = paramPosition
        size = paramSize
    }

    /**
     * Picks the orientation entry from nativeAdFormat. Portrait falls back to portraitUpsideDown,
     * and landscape tries landScapeRight, then landScapeLeft, then portrait. From that entry it
     * reads x, y, design and, when position and size are both present, the container size.
     */
    private fun setPosition(smartAd: SmartAd?) {
        x = 0f
        y = 0f

        val resources = AdTypeManager.instance?.activity?.resources
        val config = resources?.configuration
        val nativeAdFormat = smartAd?.smartAdsModel?.nativeAdFormat

        when (config?.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (nativeAdFormat?.portrait != null) {
                    nativeAdFormat.portrait?.let { portrait ->
                        portrait.position?.x?.let { x = it.toFloat() }
                        portrait.position?.y?.let { y = it.toFloat() }
                        portrait.design?.let { setDesignView(it) }

                        portrait.position.let { position ->
                            portrait.size?.apply {
                                if (position != null)
                                    setInfoNativeContainer(position, this)
                            }
                        }
                    }
                } else {
                    nativeAdFormat?.portraitUpsideDown?.let { portraitUpsideDown ->
                        portraitUpsideDown.position?.x?.let { x = it.toFloat() }
                        portraitUpsideDown.position?.y?.let { y = it.toFloat() }
                        portraitUpsideDown.design?.let { setDesignView(it) }

                        portraitUpsideDown.position.let { position ->
                            portraitUpsideDown.size?.apply {
                                if (position != null)
                                    setInfoNativeContainer(position, this)
                            }
                        }
                    }
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                if (nativeAdFormat?.landScapeRight != null) {
                    nativeAdFormat.landScapeRight?.let { landScapeRight ->
                        landScapeRight.position?.x?.let { x = it.toFloat() }
                        landScapeRight.position?.y?.let { y = it.toFloat() }
                        landScapeRight.design?.let { setDesignView(it) }

                        landScapeRight.position.let { position ->
                            landScapeRight.size?.apply {
                                if (position != null)
                                    setInfoNativeContainer(position, this)
                            }
                        }
                    }
                } else if (nativeAdFormat?.landScapeLeft != null) {
                    nativeAdFormat.landScapeLeft?.let { landScapeLeft ->
                        landScapeLeft.position?.x?.let { x = it.toFloat() }
                        landScapeLeft.position?.y?.let { y = it.toFloat() }
                        landScapeLeft.design?.let { setDesignView(it) }

                        landScapeLeft.position.let { position ->
                            landScapeLeft.size?.apply {
                                if (position != null)
                                    setInfoNativeContainer(position, this)
                            }
                        }
                    }
                } else {
                    nativeAdFormat?.portrait?.let{ portrait->
                        portrait.position?.x?.let { x = it.toFloat() }
                        portrait.position?.y?.let { y = it.toFloat() }
                        portrait.design?.let { setDesignView(it) }

                        portrait.position.let { position ->
                            portrait.size?.apply {
                                if (position != null)
                                    setInfoNativeContainer(position, this)
                            }
                        }
                    }
                }

            }
            else -> {
                nativeAdFormat?.portrait?.apply { this.position?.x?.let { x = it.toFloat() } }
                nativeAdFormat?.portrait?.apply { this.position?.y?.let { y = it.toFloat() } }
            }
        }
    }

    /**
     * Runs at the start of each presentation. Without it, a field set by an earlier SmartAd would
     * be reused when the current one leaves it out.
     */
    private fun resetNativeValue() {
        backgroundView = null
        adAttibutionView = null
        adIconView = null
        adTitleView = null
        adBodyView = null
        adImageView = null
        adButtonView = null
        adAttibutionText = null
        adTitleText = null
        adBodyText = null
        adButtonText = null
        adAttribution = null
        adIcon = null
        adTitle = null
        adBody = null
        adMedia = null
        adButton = null
        position = null
        size = null
    }

    private fun onListenerShowNativeAd(view: View, adNativeView: NativeAdViewGroup?){
        // Advanced ads (case-insensitive) go to showNativeAdViewGroup with width, height, y, x in
        // that order; other types go to showNative with the view only.
        if(typeNative.equals(ADVANCED_NATIVE_AD, ignoreCase = true))
            adNativeView?.showNativeAdViewGroup(view, width, height, y, x, typeNative)
        else adNativeView?.showNative(view)
    }

    /**
     * Same release as selfDestroy. The loader is kept, so loadAd can be called again afterwards.
     */
    fun cleanAdNative() {
        logger.verbose("destroy adNative")
        loadedNativeAd?.apply {
            nativeAdLoader?.destroy(loadedNativeAd)
        }
        loadedNativeAd = null
    }

}
