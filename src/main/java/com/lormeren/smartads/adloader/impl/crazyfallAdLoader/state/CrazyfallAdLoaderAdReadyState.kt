/*
 * Ready state after an ad that met no policy. A further ad goes through the shared handler, and
 * pause moves to pausedAdReadyState and pauses regularLoader while the current ad is kept.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

internal class CrazyfallAdLoaderAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "AD READY"

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
    }

    override fun pause() {
        crazyLoader.apply {
            currentState = pausedAdReadyState
            regularLoader.pause()
        }
    }
}
