/*
 * Paused while the retry timer counts down. Resume returns to waitForRetryState. If the timer
 * finishes first, the fetch is put off by moving to pausedWaitForRetryFinishedState until resume.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderPausedWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "PAUSED_WAIT_FOR_RETRY"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.waitForRetryState
    }

    override fun onRetryTimerFinished() {
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryFinishedState
    }
}
