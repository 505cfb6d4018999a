/*
 * Reached when the retry timer ended during a pause. Resume does the fetch that WAIT_FOR_RETRY
 * would have done: it moves to adReadyState and calls regularLoader.fetch.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderPausedWaitForRetryFinishedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "PAUSED_WAIT_FOR_RETRY_FINISHED"

    override fun resume() {
        crazyLoader.apply {
            currentState = adReadyState
            regularLoader.fetch()
        }
    }
}
