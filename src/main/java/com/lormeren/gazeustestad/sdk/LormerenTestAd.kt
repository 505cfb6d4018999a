/*
 * Base class for simulated test ads that hand loading and showing to LormerenTestAdSDK.
 * Construction validates the delays and probabilities, creates an expiration timer whose finish
 * marks the ad expired, and subscribes the ad under its tag so the SDK's callbacks reach it. Those
 * callbacks update the shared isLoaded and isExpired state, which subclasses also set on load, and
 * are forwarded to the listener. Click and open events go through the presentation gate, and
 * closes are forwarded only when dismissCallbackProbability passes. destroy undoes the
 * subscription.
 */
package com.lormeren.gazeustestad.sdk

import com.lormeren.gazeustestad.common.SmartUtils
import com.lormeren.gazeustestad.common.StateConsciousTimer
import com.lormeren.gazeustestad.common.isNegative
import com.lormeren.gazeustestad.common.log.DefaultLogger
import com.lormeren.gazeustestad.common.log.SmartAdsLogger
import java.security.InvalidParameterException

abstract class LormerenTestAd(val tag: String,
                            private val loadDelay: Long,
                            expirationTime: Long,
                            val dismissCallbackProbability: Int,
                            private val loadSuccessProbability: Int,
                            private val loadCallbackShouldBeFired: Boolean,
                            val presentationSuccessProbability: Int,
                            private val presentationCallbackShouldBeFired: Boolean,
                            private val skipLoad: Int = 0,
                            val forceCache: Boolean = false,
                            var listener: LormerenTestAdListener?,
                            logger: SmartAdsLogger? = null) : LormerenTestAdSDK.LormerenTestAdSDKListener {

    /**
     * Without an injected logger, the tag carries the concrete subclass name, e.g. "SmartAds -
     * LormerenTestAdInterstitial".
     */
    val logger: SmartAdsLogger = logger ?: DefaultLogger(this::class.java.simpleName, "LormerenTestAd")

    /**
     * Set to true by the timer listener; cleared by onLastSkip when forceCache is set and by
     * subclasses when a load succeeds.
     */
    var isExpired = false

    private val expirationTimerListener = object : StateConsciousTimer.ConsciousTimerListener {
        override fun onTimerFinished() {
            this@LormerenTestAd.logger.verbose("Time expired")
            isExpired = true
        }
    }

    /**
     * Starts true only when no skips are requested and forceCache is set: skipLoad 0 with
     * forceCache true gives true, while skipLoad 2 gives false until onLastSkip restores it.
     */
    var isLoaded = skipLoad == 0 && forceCache

    val expirationTimer: StateConsciousTimer

    /**
     * Validation runs before the timer is built and before subscribing, so a rejected ad throws
     * without ever registering with the SDK.
     */
    init {
        if (loadDelay.isNegative() ||
                expirationTime.isNegative() ||
                dismissCallbackProbability.isNegative() ||
                loadSuccessProbability.isNegative() ||
                presentationSuccessProbability.isNegative()) {
            throw InvalidParameterException("All probabilities and delays must be positive")
        }

        // The value is scaled by 1000 before it reaches the timer, so an expirationTime of 30
        // becomes 30000.
        expirationTimer = StateConsciousTimer(expirationTime * 1000)
        // Subscribing under tag lets the SDK route callbacks to this instance; destroy
        // unsubscribes with the same tag.
        LormerenTestAdSDK.subscribe(tag, this)
        expirationTimer.listener = expirationTimerListener
    }

    fun load() {
        logger.verbose("Requesting SDK to load some ad")
        // hashCode() is sent together with tag, and the interstitial's showInterstitial call sends
        // the same value.
        LormerenTestAdSDK.load(tag, hashCode(), skipLoad, loadDelay, loadSuccessProbability, loadCallbackShouldBeFired)
    }

    /**
     * When presentation callbacks are disabled, the block is skipped and only a debug line is
     * logged, so the listener hears nothing.
     */
    fun executeIfPresentationCallbackShouldBeFired(codeBlock:() -> Unit) {
        if (presentationCallbackShouldBeFired) {
            codeBlock()
        } else {
            logger.debug("The callback for presentation events are disabled. The ad will not be presented and SDK will not notify the failure")
        }
    }

    fun destroy() {
        LormerenTestAdSDK.unsubscribe(tag, this)
        expirationTimer.reset()
    }

    // SDK callbacks

    override fun onAdFailedToLoad(errorCode: Int) {
        // Load failures bypass the presentation gate and reach the listener whenever one is set.
        listener?.onAdFailedToLoad(errorCode)
    }

    override fun onAdClicked() {
        executeIfPresentationCallbackShouldBeFired {
            listener?.onAdClicked()
        }
    }

    override fun onAdOpened() {
        // isLoaded is cleared before the gate, so an opened ad counts as used even when listener
        // callbacks are disabled.
        isLoaded = false
        executeIfPresentationCallbackShouldBeFired {
            listener?.onAdOpened()
        }
    }

    override fun onAdClosed() {
        // onAdClosed reaches the listener only on checkProbability's success branch; the other
        // branch just logs both probabilities.
        SmartUtils.checkProbability(dismissCallbackProbability, { probability ->
            logger.debug("The ad was closed and the probability to send this event to listener was satisfied [requiredProbability = $dismissCallbackProbability][calculatedProbability = $probability]")
            listener?.onAdClosed()
        }, { probability ->
            logger.debug("The ad was closed, but the probability to send this event to listener was not satisfied [requiredProbability = $dismissCallbackProbability][calculatedProbability = $probability]")
        })
    }

    override fun onLastSkip() {
        logger.verbose("onLastSkip with forceCache = $forceCache")
        if (forceCache) {
            // Here the ad was loaded trough cache. Should recover the status as loaded.
            isLoaded = true
            isExpired = false
        }
    }

    interface LormerenTestAdListener {
        fun onAdClicked()
        fun onAdFailedToLoad(errorCode: Int)
        fun onAdOpened()
        fun onAdClosed()
        fun onAdFailedToPresent()
    }

}
