/*
 * Caps how many times each configured network may be requested before it must wait out a cooldown.
 * Each network in the config gets a Status in networkStatus, holding a request count and a
 * cooldown timer. canRequestAd compares that count with maxRequests, and request increments it.
 * When the count reaches the cap, request starts the timer. Either the timer expiring or an
 * impression reported to present calls reset, which swaps in a fresh Status. Networks missing from
 * the config never get a Status, so they are never limited.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestCounterController(private val networkConfig: Map<NetworkModel, RequestCounterModel>,
                                      adType: String? = null,
                                      logger: SmartAdsLogger? = null) : AbstractNetworkAdInterceptor() {
    private val logger = logger ?: DefaultLogger(this::class.java.simpleName, adType)

    val networkStatus: MutableMap<NetworkModel, Status> = HashMap()

    init {
        // Cooldown is stored in milliseconds; for example, 30 seconds becomes a 30000 ms timer.
        networkConfig.forEach { networkStatus[it.key] = Status(it.value.cooldownInSec * 1000L) }
    }

    override fun canRequestAd(networkAd: NetworkAd): Boolean {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfigValue = networkConfig[networkAd.definedNetwork]

        var canRequestNetwork = true

        if (networkConfigValue != null && status != null) {
            // With maxRequests = 3, after three request calls currentRequest is 3 and 3 < 3 is
            // false, so the network is blocked until reset.
            canRequestNetwork = status.currentRequest < networkConfigValue.maxRequests
            if (!canRequestNetwork) {
                logger.debug("Max number of requests (${networkConfigValue.maxRequests}) reached for network " +
                        "${networkAd.definedNetwork.jsonName}. Waiting ${networkConfigValue.cooldownInSec} seconds to allow " +
                        "the network to load again. Remaining: ${status.timer.remainingToFinish / 1000} sec")
            }
        }
        return canRequestNetwork
    }

    override fun request(networkAd: NetworkAd) {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfigValue = networkConfig[networkAd.definedNetwork]

        if (networkConfigValue != null && status != null) {
            status.incrementRequests()

            // Equality means the timer is armed only by the request that reaches the cap exactly,
            // not by any later one.
            if (networkConfigValue.maxRequests == status.currentRequest) {
                logger.verbose("Maximum requests reached. Resetting in: ${networkConfigValue.cooldownInSec} sec")
                // The listener captures this networkAd, but reset only uses its definedNetwork to
                // find the entry.
                status.timer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        reset(networkAd, "cooldown reached")
                    }
                }

                status.timer.resume()
            }
        }
    }

    override fun present(networkAd: NetworkAd) {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfigValue = networkConfig[networkAd.definedNetwork]
        if (networkConfigValue != null && status != null) {
            reset(networkAd, "ad impression")
        }
    }

    fun reset(networkAd: NetworkAd, reason: String) {
        val status = networkStatus[networkAd.definedNetwork]
        val networkConfigValue = networkConfig[networkAd.definedNetwork]
        if (networkConfigValue != null && status != null) {
            logger.verbose("Resetting network (${networkAd.definedNetwork.jsonName}) requests. Reason: $reason")
            status.timer.reset()
            // A whole new Status replaces the old one, so the count returns to 0 with a new timer
            // that has no listener. The old timer is reset first so it stops counting down.
            networkStatus[networkAd.definedNetwork] = Status((networkConfigValue.cooldownInSec * 1000).toLong())
        }
    }

    /**
     * Only the timers are reset here; counts and map entries are left unchanged.
     */
    override fun selfDestroy() {
        networkStatus.forEach {
            it.value.timer.reset()
        }
    }

    /**
     * Per-network counter plus the timer that runs the cooldown once the cap is hit.
     */
    class Status(cooldownInMs: Long) {
        internal var currentRequest = 0

        internal var timer: StateConsciousTimer

        init {
            timer = StateConsciousTimer(cooldownInMs)
        }

        fun incrementRequests() {
            currentRequest++
        }
    }
}
