/*
 * Decides whether an interstitial may appear for a placement, and tracks one presentation from
 * show until the ad closes or fails. canShow combines a random draw against a per-placement
 * percentage, an event counter kept in shared preferences, and a cooldown since the last close.
 * show records the placement and ad, starts a no-response timer and presents on the UI thread. The
 * NetworkAdViewerListener callbacks then stop the timer, relay events to the listener and clear
 * the state; while placementShown is null those callbacks are ignored.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import android.app.Activity
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.security.InvalidParameterException
import java.util.Date
import java.util.HashMap

class InterstitialPresenter @Throws(InvalidParameterException::class) constructor(
    internal val currentActivity: Activity?,
    placements: List<String>,
    displayProbabilities: List<Int>,
    private val eventsToEnable: Int,
    private val cooldownInSec: Int,
    private val listener: InterstitialPresenterListener
) : NetworkAdViewerListener {
    private val logger: SmartAdsLogger = DefaultLogger(this::class.java.simpleName, "Interstitial")
    private var placementShown: String? = null
    private var presentedAd: NetworkAd? = null
    /**
     * Presentation watchdog: resumed in show and reset once the ad opens, closes or fails. If it
     * finishes first, the ad is reported as AD_DID_NOT_RESPOND.
     */
    private val adPresentationStartTimer = StateConsciousTimer(60_000L)

    /**
     * Percentage for placements missing from the map; 60 lets 61 of the 101 possible draws pass.
     */
    private val defaultDisplayProbability = 60

    // Probabilidade de exibição por placement
    private val placementsDisplayProbabilities = HashMap<String, Int>()
    private var lastExhibition: Date? = null

    init {
        logger.verbose("Instantiating InterstitialPresenter")
        logger.verbose(placements.toString())

        // Pairs the lists by index, so displayProbabilities needs at least as many entries as
        // placements or the read throws. A repeated placement keeps its last value.
        placements.forEachIndexed { index, placement ->
            placementsDisplayProbabilities[placement] = displayProbabilities[index]
        }

        adPresentationStartTimer.listener = (object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                onPresentingAdError(
                    presentedAd,
                    placementShown.toString(),
                    NetworkAdPresentationError(
                        NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_DID_NOT_RESPOND,
                        "onAdOpened not called!"
                    )
                )
            }
        })
    }

    fun getPresentedAd(): NetworkAd? = presentedAd

    fun setPresentedAd(presentedAd: NetworkAd?) {
        this.presentedAd = presentedAd
    }

    /**
     * Only the loaded check gates presentation here; canShow is not consulted.
     */
    fun show(placement: String, networkAd: NetworkAd) {
        logger.debug("Showing ad [placement = $placement]", networkAd)
        val activity= AppEngine.instance().currentActivity
        activity.runOnUIThread {
            try{
                if (networkAd.isLoaded()) {
                // State is set and the timer resumed before presentAd, so callbacks fired during
                // presentAd already see placementShown.
                placementShown = placement
                setPresentedAd(networkAd)
                adPresentationStartTimer.resume()
                networkAd.presentAd()
            } else {
                listener.onAdErrorGeneric(networkAd, "Ad is not ready")
            }

        }catch (e: Exception){
            listener.onAdErrorGeneric(networkAd, e.message.toString())
        }

        }

    }

    /**
     * Shared teardown for the timeout and onNetworkAdError: stop the timer, clear state, then
     * notify.
     */
    fun onPresentingAdError(
        networkAd: NetworkAd?, placement: String, error: NetworkAdPresentationError
    ) {
        adPresentationStartTimer.reset()
        placementShown = null
        presentedAd = null
        listener.onAdPresentationError(networkAd, placement, error)
    }

    /**
     * Stays true after the ad opens, until it closes or errors.
     */
    fun isPresenting(): Boolean {
        return placementShown != null
    }

    fun destroy() {
        adPresentationStartTimer.reset()
    }

    /**
     * Because && short-circuits, a failed check skips the later checks and their logs; the random
     * draw happens on every call.
     */
    fun canShow(placement: String): Boolean {
        return (isShowProbabilityConditionMet(placement)
                && isEventsToEnableConditionMet() && isCooldownConditionMet())
    }

    private fun isShowProbabilityConditionMet(placement: String): Boolean {
        // Yields 0..100 inclusive, so a probability of 0 still passes on a draw of 0, and 100
        // passes every draw.
        val random = (Math.random() * 101).toInt()
        val displayProbability = getDisplayProbability(placement)
        val met = random <= displayProbability
        if (!met) {
            logger.debug(
                "Interstitial won't show, display probability not reached - random: $random, probability: $displayProbability"
            )
        }
        return met
    }

    private fun isEventsToEnableConditionMet(): Boolean {
        val elapsed = retrieveEventsToEnableElapsed()
        // Strict comparison: with eventsToEnable 3 the stored count must reach 4.
        val met = elapsed > eventsToEnable
        if (!met) {
            logger.debug(
                "Interstitial won't show, events elapsed is not greater than events to enable - eventsToEnable: $eventsToEnable, elapsed: $elapsed"
            )
        }
        return met
    }

    private fun isCooldownConditionMet(): Boolean {
        // With no prior exhibition this is the whole epoch time, so the cooldown passes.
        val elapsed = Date().time - (lastExhibition?.time ?: 0L)
        val met = elapsed >= cooldownInSec * 1000
        if (!met) {
            logger.debug(
                "Interstitial won't show, cooldown time not reached - cooldown: $cooldownInSec, elapsed: ${elapsed / 1000}"
            )
        }
        return met
    }

    /**
     * Read-modify-write of the count in shared preferences, so it survives new instances and
     * restarts; nothing in this class lowers it.
     */
    fun incrementEventsToEnable() {
        val newEventsToEnableInterstitial = retrieveEventsToEnableElapsed() + 1
        saveEventsToEnable(newEventsToEnableInterstitial)
    }

    private fun saveEventsToEnable(eventsToEnableInterstitial: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity)
        prefs.edit {
            putInt(eventCountKey, eventsToEnableInterstitial)
        }

    }

    private fun retrieveEventsToEnableElapsed(): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity)
        return prefs.getInt(eventCountKey, 0)
    }

    private fun getDisplayProbability(placement: String): Int {
        return placementsDisplayProbabilities[placement] ?: defaultDisplayProbability
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("onAdClosed", networkAd)
        // Close callbacks for an ad not started through show are ignored.
        placementShown?.let {
            adPresentationStartTimer.reset()
            listener.onAdClosed(networkAd, it)
            placementShown = null
            presentedAd = null
            // Starts the cooldown that isCooldownConditionMet measures.
            lastExhibition = Date()
        }
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("interstitialOnScreen", networkAd)
        placementShown?.let {
            // Stops the watchdog but keeps placementShown, so the ad still counts as presenting.
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, it)
        }
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("onNetworkAdClicked", networkAd)
        placementShown?.let {
            listener.onAdLeaveApplication(networkAd, it)
        }
    }

    /**
     * An error that arrives while nothing is presenting is dropped; otherwise it gets the same
     * teardown as a timeout.
     */
    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError", networkAd)
        placementShown?.let {
            onPresentingAdError(networkAd, it, error)
        }
    }

    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        listener.trackAdRevenue(revenue, networkName, adUnitId, placement)
    }

    /**
     * Preference key shared by every instance, so all presenters count events together.
     */
    private val eventCountKey = "smartInterstitialCurrentEventCount"
}
