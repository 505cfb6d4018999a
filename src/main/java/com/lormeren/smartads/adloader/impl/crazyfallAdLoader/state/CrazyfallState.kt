/*
 * Contract for every crazyfall state; the retry timer calls currentState.onRetryTimerFinished,
 * whose default is a no-op unless a state overrides it.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

interface CrazyfallState {

    val name: String

    fun fetchAd()
    fun pause()
    fun resume()

    fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod)

    fun onFailedToLoadAllTags()
    fun onRetryTimerFinished() {}

    fun destroy()
    fun reset()
}
