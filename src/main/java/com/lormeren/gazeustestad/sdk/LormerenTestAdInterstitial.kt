/*
 * Interstitial variant of LormerenTestAd. onAdLoaded marks the ad loaded and unexpired, restarts
 * the expiration timer and notifies the listener when it is an InterstitialLormerenTestAdListener.
 * show first checks expiry, then presentationSuccessProbability, and either asks the SDK to show
 * the ad and reports it opened or reports a presentation failure. Every listener outcome of show
 * passes through the presentation gate.
 */
package com.lormeren.gazeustestad.sdk

import android.app.Activity
import com.lormeren.gazeustestad.common.SmartUtils
import com.lormeren.gazeustestad.common.log.SmartAdsLogger

class LormerenTestAdInterstitial(tag: String,
                               loadDelay: Long,
                               expirationTime: Long,
                               dismissCallbackProbability: Int,
                               loadSuccessProbability: Int,
                               loadCallbackShouldBeFired: Boolean,
                               presentationSuccessProbability: Int,
                               presentationCallbackShouldBeFired: Boolean,
                               skipLoad: Int = 0,
                               forceCache: Boolean = false,
                               listener: InterstitialLormerenTestAdListener,
                               logger: SmartAdsLogger? = null)

    : LormerenTestAd(tag,
                   loadDelay,
                   expirationTime,
                   dismissCallbackProbability,
                   loadSuccessProbability,
                   loadCallbackShouldBeFired,
                   presentationSuccessProbability,
                   presentationCallbackShouldBeFired,
                   skipLoad,
                   forceCache,
                   listener,
                   logger) {

    /**
     * reset comes before resume, so each successful load runs the countdown from a freshly reset
     * timer.
     */
    override fun onAdLoaded() {
        isLoaded = true
        isExpired = false

        expirationTimer.reset()
        expirationTimer.resume()
        (listener as? InterstitialLormerenTestAdListener)?.onAdLoaded()
    }

    fun show(activity: Activity) {
        // An expired ad never reaches the probability check; it only reports onAdFailedToPresent,
        // and only when presentation callbacks are enabled.
        when(isExpired) {
            false -> showAdNotExpired(activity)
            else -> executeIfPresentationCallbackShouldBeFired {
                logger.debug("Loaded ad is expired.")
                listener?.onAdFailedToPresent()
            }
        }
    }

    private fun showAdNotExpired(activity: Activity) {
        // Both branches sit inside the gate. With presentation callbacks disabled, neither the SDK
        // show call nor any listener method runs, but the timer reset below still happens.
        SmartUtils.checkProbability(presentationSuccessProbability, { probability ->
            executeIfPresentationCallbackShouldBeFired {
                logger.debug("Loaded ad is active. Requesting to SDK to show it [requiredProbability = $presentationSuccessProbability][calculatedProbability = $probability]")
                // The listener is told onAdOpened right after the SDK call, inside this same
                // branch.
                LormerenTestAdSDK.showInterstitial(tag, hashCode(), activity)
                listener?.onAdOpened()
            }
        }, { probability ->
            executeIfPresentationCallbackShouldBeFired {
                val message = "Loaded ad is active but probability to show the ad was not satisfied. The ad will not be presented and SDK will notify the failure [requiredProbability = $presentationSuccessProbability][calculatedProbability = $probability]"
                logger.debug(message)
                listener?.onAdFailedToPresent()
            }
        })

        // Stops the expiration countdown once a show is attempted.
        expirationTimer.reset()
    }

    interface InterstitialLormerenTestAdListener : LormerenTestAd.LormerenTestAdListener {
        fun onAdLoaded()
    }
}
