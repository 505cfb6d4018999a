/*
 * Loading state used while paused: a success moves to pausedReadyState without notifying the
 * listener, and a failure moves to pausedWaitForRetry or pausedState. Resuming returns the loader
 * to loadingState.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

internal class RegularAdLoaderLoadingPausedState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "PAUSED_WAITING"

    override fun resume() =
        {
            regularLoader.currentState = regularLoader.loadingState
        }.invoke()

    override fun onAdReceived(networkAd: NetworkAd) {
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)
    }

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)
    }

    /**
     * Without an onShouldNotWaitNextAction, a failure below the last level only records the next
     * level's ad and does not request it while paused.
     */
    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) {
        handleOnAdFailed(
            networkAd = networkAd,
            errorMessage = errorMessage,
            onShouldWaitNextState = regularLoader.pausedWaitForRetry,
            onShouldNotWaitNextState = regularLoader.pausedState
        )
    }
}
