/*
 * Shows a standard banner ad by passing most public calls to a current state object: running,
 * blocked, paused or disabled, starting as disabled. Each state is built with this presenter, so
 * it can read and change the internal fields here. The presenter looks up a ViewGroup named
 * ad_container in the activity, tells the state whether it was found, and looks again whenever
 * activity is reassigned. For AppLovin MAX banners it also starts and stops auto-refresh on enable
 * and disable. While such an ad is open, an orientation listener resets the ad when the screen
 * switches between portrait and landscape. Network ad callbacks are logged and forwarded to the
 * state or to StandardPresenterListener.
 */
package com.lormeren.smartads.adtype.standard.presenter

import android.app.Activity
import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.applovin.mediation.ads.MaxAdView
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.network.AppLovinMaxStandardNetworkAd
import com.lormeren.smartads.adtype.standard.presenter.state.StandardBlockedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardDisabledState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardPausedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardRunningState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardState
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

class StandardPresenter(
    activity: Activity?,
    refreshIntervalInSec: Int,
    val listener: StandardPresenterListener,
    logger: SmartAdsLogger? = null,
) : NetworkAdViewerListener {

    /**
     * refreshIntervalInSec is used only by the running state. The four state objects are created
     * once and reused.
     */
    internal val runningState = StandardRunningState(this, refreshIntervalInSec)
    internal val blockedState = StandardBlockedState(this)
    internal val pausedState = StandardPausedState(this)
    internal val disabledState = StandardDisabledState(this)

    /**
     * Falls back to a DefaultLogger tagged with the class name and the standard ad type's log
     * value when no logger is passed.
     */
    val logger = logger
        ?: DefaultLogger(
            javaClass.simpleName,
            AdTypeModel.STANDARD.logValue
        )

    /**
     * Assigning a new activity re-runs setupContainer, so the container lookup follows the
     * activity. Assigning null reports the container as unavailable to the state.
     */
    internal var activity: Activity? = activity
        set(value) {
            field = value
            setupContainer()
        }
    internal var containerView: ViewGroup? = null
    /**
     * Starts disabled, so calls made before enable reach the disabled state.
     */
    internal var currentState: StandardState = disabledState
    internal var readyNetworkAd: OnExhibitionStandard? = null
    /**
     * Makes onNetworkAdOpened skip the first open; every later open is reported through
     * onAdStartPresentation.
     */
    private var isOnePresentation = false

    private var placementShown: String? = null
    /**
     * Minimum gap in milliseconds between two handled orientation readings: readings within 1000
     * ms of the last handled one are dropped.
     */
    private val ORIENTATION_DELAY =  1000
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE = 2
    /**
     * Copied from the AppLovin ad on each reading; -1 means no orientation is known yet.
     */
    var mOrientation = -1
    private var orientationDelay = 0L

    /**
     * Built lazily on first use, with the application context of whatever activity is set at that
     * moment. Later activity changes do not rebuild it.
     */
    private val orientationListener by lazy { object : OrientationEventListener(this@StandardPresenter.activity?.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (readyNetworkAd != null && readyNetworkAd?.networkAd is AppLovinMaxStandardNetworkAd){
                mOrientation =  (readyNetworkAd?.networkAd as AppLovinMaxStandardNetworkAd).mOrientation

                // OrientationEventListener reports -1 when the device is lying flat, and a
                // non-adaptive banner never reads its own; nothing changes in either case.
                if (orientation == ORIENTATION_UNKNOWN || mOrientation == -1) {
                    return
                } else if (System.currentTimeMillis() - orientationDelay < ORIENTATION_DELAY) {
                    return
                } else {
                    val priorOrientation = mOrientation
                    // The display rotation confirms that the screen itself has turned, so a tilt
                    // the UI has not followed leaves mOrientation unchanged.
                    val rotation = ((activity?.getSystemService(Context.WINDOW_SERVICE)) as WindowManager).defaultDisplay.rotation

                    // Example: a reading of 90 degrees with rotation ROTATION_90 and mOrientation
                    // 1 sets it to 2. Readings of 0–44 and 315–359 fall to the else branch and are
                    // treated as portrait.
                    when (orientation) {
                        in 45..134 -> { //Evaluating landscape position
                            if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && mOrientation != ORIENTATION_LANDSCAPE) {
                                mOrientation = ORIENTATION_LANDSCAPE
                            }
                        }
                        in 135..224 -> { //Evaluating the position portrait upside down
                            if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && mOrientation != ORIENTATION_PORTRAIT) {
                                mOrientation = ORIENTATION_PORTRAIT
                            }
                        }
                        in 225..314 -> {
                            if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&  mOrientation != ORIENTATION_LANDSCAPE) {
                                mOrientation = ORIENTATION_LANDSCAPE
                            }
                        }
                        else -> { //Evaluating the normal portrait position
                            if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && mOrientation != ORIENTATION_PORTRAIT) {
                                mOrientation = ORIENTATION_PORTRAIT
                            }
                        }
                    }
                    // The timestamp is taken after every evaluated reading, changed or not, so the
                    // throttle counts from the last check.
                    orientationDelay = System.currentTimeMillis()
                    // priorOrientation was captured before the when, so only a real switch between
                    // portrait and landscape resets the ad.
                    if (priorOrientation != mOrientation) {
                        readyNetworkAd?.reset()
                    }
                }
            }
        }
    } }

    fun enable() {
        // Only MAX views are made visible and restart auto-refresh, posted to the UI thread of the
        // engine's current activity. The state's enable is called whatever the ad type.
        if (readyNetworkAd?.view is MaxAdView){

            runOnUIThread(AppEngine.instance().currentActivity) {
                (readyNetworkAd?.view as MaxAdView).visibility = View.VISIBLE
                (readyNetworkAd?.view as MaxAdView).startAutoRefresh()
            }
        }
        currentState.enable()

    }

    fun disable() {
        // Auto-refresh is stopped here, but the view stays visible; hiding is left to the state.
        if (readyNetworkAd?.view is MaxAdView){

            runOnUIThread(AppEngine.instance().currentActivity) {
                (readyNetworkAd?.view as MaxAdView).stopAutoRefresh()
            }
        }
        currentState.disable()

    }

    fun pause() {
        currentState.pause()
    }

    fun resume() {
        currentState.resume()
    }

    /**
     * Orientation events are stopped only for an AppLovin ad, before teardown is handed to the
     * state.
     */
    fun destroy() {
        if (readyNetworkAd != null && readyNetworkAd?.networkAd is AppLovinMaxStandardNetworkAd){
            orientationListener.disable()
        }
        currentState.destroy()
    }

    /**
     * Layout values read by the state classes. setOffset and setPosition route through the state
     * rather than writing these directly.
     */
    internal var leftOffset = 0
    internal val scaleFactor = 1f
    internal var offsetUnit = SmartStandardPosition.OffsetUnit.PX
    internal var position: SmartStandardPosition = SmartStandardPosition.BOTTOM_CENTER

    /**
     * Runs after all the property initialisers above, so setupContainer already sees disabledState
     * and the logger. With a null activity, the state is told the container is unavailable.
     */
    init {
        setupContainer()
    }

    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        currentState.updateOffset(leftOffset, offsetUnit)
    }

    fun setPosition(position: SmartStandardPosition) {
        currentState.updatePosition(position)
    }

    /**
     * Wraps the network ad in OnExhibitionStandard and lets the current state decide what to do
     * with it.
     */
    fun setReadyNetworkAd(networkStandardAd: StandardNetworkAd) {
            currentState.updateNetworkAd(OnExhibitionStandard(networkStandardAd))
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("ad close", networkAd)
        // The state handles the close first; orientation tracking is then stopped for a MAX ad.
        currentState.onAdClosed(networkAd as StandardNetworkAd)
        if (readyNetworkAd != null && readyNetworkAd?.networkAd is AppLovinMaxStandardNetworkAd){
            orientationListener.disable()
        }
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("ad opened", networkAd)
        // Orientation tracking starts on open only for AppLovin MAX ads.
        if (networkAd is AppLovinMaxStandardNetworkAd) {
            orientationListener.enable()
        }
        if (isOnePresentation) {
            listener.onAdStartPresentation(networkAd as StandardNetworkAd, networkAd.placementName.toString())
        } else {
            isOnePresentation = true
        }
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("ad left application", networkAd)
        logger.verbose("ad clicked", networkAd)

        // A click is passed to the state as leaving the application, then reported to the listener
        // as a click.
        currentState.onAdLeftApplication(networkAd as StandardNetworkAd)
        listener.onAdPresentationClick(networkAd, networkAd.placementName.toString())
    }

    /**
     * Presentation errors are only logged and stop orientation tracking; neither the state nor the
     * listener is told.
     */
    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.verbose("ad presentation error", networkAd)
        if (readyNetworkAd != null && readyNetworkAd?.networkAd is AppLovinMaxStandardNetworkAd){
            orientationListener.disable()
        }
    }

    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        // Revenue data is forwarded unchanged.
        listener.trackAdRevenue(revenue, networkName, adUnitId, placement)
    }

    fun setupContainer() {
        activity?.let { activity ->

            val containerViewId = activity.resources.getIdentifier(
                "ad_container",
                "id",
                activity.packageName
            )

            // containerView is assigned before the null check, so a failed lookup also clears any
            // earlier container.
            activity.findViewById<ViewGroup?>(containerViewId).also { containerView = it }?.let { adContainer ->
                currentState.onContainerBecameAvailable()
                // A MAX banner that is already held is handed the new container through
                // setUpdateView.
                if(readyNetworkAd?.view is MaxAdView){
                    (readyNetworkAd?.networkAd as AppLovinMaxStandardNetworkAd).setUpdateView(adContainer)
                }
            } ?: run {
                logger.verbose("Ad container not found (missing ViewGroup with id: ad_container)")
                currentState.onContainerBecameUnavailable()
            }
        } ?: run {
            currentState.onContainerBecameUnavailable()
        }
    }

    /**
     * This class calls only onAdStartPresentation, onAdPresentationClick and trackAdRevenue. The
     * other callbacks are not called here.
     */
    interface StandardPresenterListener {
        fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)
        fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String)
        fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String)
        fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String)
        fun onAdPresentationTimeFinish()
        fun trackAdRevenue(revenue: Double?, networkName: String?, adUnitId: String?, placement: String?)
    }
}
