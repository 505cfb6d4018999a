/*
 * Holds an ad while retryTimer counts down. When the timer ends, this state moves to adReadyState
 * and fetches from the regular loader already rebuilt for networks below the ad's level. Pause
 * switches state without touching the timer.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "WAIT_FOR_RETRY"

    override fun pause() {
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryState
    }

    override fun onRetryTimerFinished() {
        crazyLoader.apply {
            currentState = adReadyState
            regularLoader.fetch()
        }
    }
}
