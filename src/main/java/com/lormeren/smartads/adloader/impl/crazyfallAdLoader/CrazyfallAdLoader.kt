/*
 * Runs an ad loader as a state machine that wraps a RegularAdLoader and acts as that loader's
 * listener. Every public call (fetch, pause, resume, reset, destroy) and every loader callback is
 * passed to currentState, which is one of nine state objects built with a reference to this
 * instance. Those states share currentAd, regularLoader, retryTimer, logger and
 * satisfactionPolicies through this class. Construction rejects an empty ad list, sets up the
 * timer and builds the first regular loader with cached-ad search enabled.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderBestAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderEmptyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderOnState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryFinishedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallState
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import java.security.InvalidParameterException

/**
 * @param retryIntervalInSec Time between retries when no ad has been loaded
 */
class CrazyfallAdLoader(
    override var networkAds: List<NetworkAd>,
    val retryIntervalInSec: Int,
    val retryIntervalWithAdInSec: Int,
    override val adType: AdTypeModel,
    satisfactionPolicies: List<SatisfactionPolicy>? = null,
    override var adLoaderListener: AdLoaderListener?,
    adLoaderLogger: SmartAdsLogger? = null
) : AdLoader, AdLoaderListener {

    /**
     * The held ad. Its presence chooses the retry interval in createRegularLoader and adds its
     * level to the log suffix.
     */
    var currentAd: NetworkAd? = null

    /**
     * Assigned in init through createRegularLoader and replaced each time that method runs again.
     */
    lateinit var regularLoader: RegularAdLoader
    /**
     * Copied onto each regular loader and read once by every CrazyLogger when it is built.
     */
    override var loaderLogIdentifier: String = "CrazyfallLoader"

    // region States
    val onState: CrazyfallState = CrazyfallAdLoaderOnState( this)
    /**
     * Each state object is created once per loader and keeps a reference back to it.
     */
    val adReadyState: CrazyfallState = CrazyfallAdLoaderAdReadyState( this)
    val emptyState: CrazyfallState = CrazyfallAdLoaderEmptyState( this)
    val bestAdReadyState: CrazyfallState = CrazyfallAdLoaderBestAdReadyState( this)
    val waitForRetryState: CrazyfallState = CrazyfallAdLoaderWaitForRetryState( this)

    val pausedState: CrazyfallState = CrazyfallAdLoaderPausedState( this)
    val pausedAdReadyState: CrazyfallState = CrazyfallAdLoaderPausedAdReadyState(this)
    val pausedWaitForRetryState: CrazyfallState = CrazyfallAdLoaderPausedWaitForRetryState(this)
    val pausedWaitForRetryFinishedState: CrazyfallState =
        CrazyfallAdLoaderPausedWaitForRetryFinishedState(this)
    // endregion

    // region Resources
    var logger: SmartAdsLogger = adLoaderLogger ?: CrazyLogger()
    /**
     * A null argument falls back to a list holding a single BestAdPolicy.
     */
    val satisfactionPolicies: List<SatisfactionPolicy> = satisfactionPolicies ?: listOf(BestAdPolicy())
    var retryTimer: StateConsciousTimer
    /**
     * Starts at onState. All public calls and callbacks are dispatched to whatever state this
     * holds.
     */
    var currentState = onState


    init {

        // Checked before any timer or loader is created, so construction fails with nothing half
        // built.
        if (networkAds.isEmpty()) {
            throw InvalidParameterException("NetworkAd list must have at least one item")
        }

        // Seconds are turned into milliseconds as a Long, for example 30 becomes 30000L. The L
        // suffix keeps the multiplication out of Int range.
        retryTimer = StateConsciousTimer(retryIntervalWithAdInSec * 1000L)

        // currentAd is still null here, so the first loader uses retryIntervalInSec. A null
        // adLoaderLogger makes createRegularLoader supply its own CrazyLogger.
        createRegularLoader(networkAds, searchForCachedAd = true, adLoaderLogger)
    }

    internal fun createRegularLoader(
        newNetworkAdList: List<NetworkAd>,
        searchForCachedAd: Boolean,
        logger: SmartAdsLogger? = null
    ) {
        // With retryIntervalInSec = 10 and retryIntervalWithAdInSec = 60, a loader built while no
        // ad is held retries every 10 seconds. One built while an ad is held retries every 60
        // seconds.
        val interval = if (currentAd != null) retryIntervalWithAdInSec else retryIntervalInSec
        // Shadows the parameter. A missing logger becomes a CrazyLogger tagged with the
        // RegularAdLoader class name.
        val logger = logger ?: CrazyLogger(RegularAdLoader::class.simpleName)
        regularLoader = RegularAdLoader(
            newNetworkAdList,
            interval,
            searchForCachedAd,
            this,
            adType,
            logger
        )
        // Set after construction, so the new loader logs under this loader's identifier.
        regularLoader.loaderLogIdentifier = loaderLogIdentifier
    }

    override fun fetch() {
        currentState.fetchAd()
    }

    override fun pause() {
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    override fun reset() {
        currentState.reset()
    }

    override fun destroy() {
        currentState.destroy()
    }

    // region AdLoaderListener functions
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // The regular loader reports results here because it was given this instance as its
        // listener.
        currentState.onAdReceived(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        currentState.onFailedToLoadAllTags()
    }
    // endregion


    inner class CrazyLogger(className: String? = CrazyfallAdLoader::class.simpleName) : SmartAdsLogger {
        /**
         * The identifier is read once, at creation, and wrapped in braces, for example
         * "{CrazyfallLoader}". Later changes to loaderLogIdentifier do not reach an existing
         * logger.
         */
        var logger = DefaultLogger(className, adType.logValue, "{$loaderLogIdentifier}")

        /**
         * The messageSuffix argument is ignored, and getSuffix supplies the suffix instead. The
         * same holds for every level below.
         */
        override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.verbose(message, ad, getSuffix(ad))
        }

        override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.debug(message, ad, getSuffix(ad))
        }

        override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.warn(message, ad, getSuffix(ad))
        }

        override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.error(message, ad, getSuffix(ad))
        }

        /**
         * With an ad passed and a held ad at level 2 this gives "// [loaded = 2]". With an ad
         * passed but none held it gives "// [loaded = -]". With no ad passed it gives an empty
         * string.
         */
        private fun getSuffix(ad: NetworkAd?): String {
            return if (ad != null) {
                if (currentAd != null) {
                    "// [loaded = ${currentAd!!.level}]"
                } else {
                    "// [loaded = -]"
                }
            } else {
                ""
            }
        }

    }
}
