/*
 * Waits for the retry timer: pausing moves to the paused waiting state, and when the timer ends it
 * switches to loading and restarts from the first network ad.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderWaitForRetryState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String = "WAIT_FOR_RETRY"

    override fun pause() {
        regularLoader.currentState = regularLoader.pausedWaitForRetry
    }

    override fun onRetryTimerFinished() {
        regularLoader.currentState = regularLoader.loadingState
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds.first())
    }
}
