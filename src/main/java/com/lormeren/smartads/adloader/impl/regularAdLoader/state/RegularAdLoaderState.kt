/*
 * Contract for one loader state: each method is an event the state reacts to, either a public
 * loader call or a load, cache or retry-timer callback.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.networkAd.NetworkAd

interface RegularAdLoaderState {
    val name: String

    // Public calls
    fun fetchAd()
    fun pause()
    fun resume()
    fun destroy()
    fun reset()

    // Private calls
    fun onAdReceived(networkAd: NetworkAd)
    fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean)
    fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String)
    fun onRetryTimerFinished()
}
