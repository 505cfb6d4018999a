/*
 * Times one network request at a time. request stores the ad in currentAd and resumes the single
 * timer, while either load outcome clears currentAd and resets the timer. When the timer fires,
 * the work runs through runOnUIThread: the timer is reset, the tracked ad is reset and told of a
 * TIMEOUT failure, and a timeout event is sent unless offline. Because there is only one timer and
 * one currentAd, a second request before the first finishes replaces the tracked ad.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

/**
 * Interceptor responsible for handling the request time out on a SmartAds level. If a requested
 * network does not finish loading within [networkRequestTimeoutInSec], [onTimerFinished] implemented
 * here will be executed and the network will be reset. Every request starts the [requestTimer] and
 * every load result resets it.
 */
internal class NetworkRequestTimeoutController(
        private val networkRequestTimeoutInSec: Int,
        private val adType: AdTypeModel,
        logger: SmartAdsLogger? = null,
        private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()
) : AbstractNetworkAdInterceptor(), StateConsciousTimer.ConsciousTimerListener {
    private val logger = logger ?: DefaultLogger(this::class.java.simpleName, adType.logValue)
    private val defaultTimeOut = 30
    private var currentAd: NetworkAd? = null
    /**
     * Timeout is given in seconds and converted to ms. This controller is its own listener, so
     * expiry calls onTimerFinished.
     */
    private var requestTimer =
            StateConsciousTimer(networkRequestTimeoutInSec * 1000L).apply { listener = this@NetworkRequestTimeoutController }

    override fun onTimerFinished() {
        runOnUIThread(this) {
            logger.verbose("NetworkModel timeout reached ($networkRequestTimeoutInSec sec). Resetting network...")
            // The timer is reset before the null check, so it is cleared even when no ad is still
            // tracked.
            requestTimer.reset()
            // currentAd is null when a load result arrived first; nothing more happens then.
            val currentNetwork = currentAd ?: return@runOnUIThread

            currentNetwork.reset()

            // If the ad has no listener, the safe call skips the failure report, but the event
            // below is still sent.
            currentNetwork.adLoaderListener?.onNetworkFailedLoadAd(currentNetwork, NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.TIMEOUT, "SmartAds timeout"))

            // Binding the status in the when lets the non-offline value flow into the event
            // parameters.
            when (val connectionStatus = ConnectionHelper.connectionStatus) {
                ConnectionHelper.ConnectionStatus.OFFLINE -> {
                    // No event is sent while offline
                }
                else -> {
                    sendEvent(eventDispatcher, logger, "AdvertisingEvent_RequestTimeout",
                            CustomEventHelper.buildTimeoutParamMap(
                                    currentNetwork, adType, connectionStatus, networkRequestTimeoutInSec))
                }
            }
        }
    }

    override fun request(networkAd: NetworkAd) {
        currentAd = networkAd
        requestTimer.resume()
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        // Clearing currentAd means a late timer expiry cannot reset or fail an ad that already
        // finished.
        currentAd = null
        requestTimer.reset()
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentAd = null
        requestTimer.reset()
    }

    /**
     * Only the timer is reset; currentAd keeps its value until the next request or load result.
     */
    override fun destroy(networkAd: NetworkAd) {
        requestTimer.reset()
    }

    override fun selfDestroy() {
        requestTimer.reset()
    }

    override fun toString(): String = "NetworkRequestTimeoutController@${hashCode()} [time configured = $networkRequestTimeoutInSec][adType = ${adType.logValue}]"
}
