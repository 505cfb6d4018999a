/*
 * Waits out a retry while paused: resuming goes back to waiting for the retry, and a finished
 * retry timer moves to the paused state so loading waits for resume.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderPausedWaitForRetryState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String = "PAUSED_WAIT_FOR_RETRY"

    override fun resume() {
        regularLoader.currentState = regularLoader.waitForRetryState
    }

    override fun onRetryTimerFinished() {
        regularLoader.currentState = regularLoader.pausedState
    }
}
