/*
 * Paused while an ad is held. Resume returns to adReadyState and resumes regularLoader only when
 * currentAd is non-null; otherwise the state stays paused.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderPausedAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "PAUSED READY"

    override fun resume() {
        crazyLoader.run {
            currentAd?.apply {
                currentState = adReadyState
                regularLoader.resume()
            }
        }
    }
}
