/*
 * Loading state entered from onState.fetchAd before any ad is held. The first ad received goes
 * through the shared handler, and pause pauses regularLoader and moves to pausedState, which
 * returns here on resume.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

internal class CrazyfallAdLoaderEmptyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "LOADING"

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
    }

    override fun pause() {
        crazyLoader.apply {
            regularLoader.pause()
            currentState = pausedState
        }
    }
}
