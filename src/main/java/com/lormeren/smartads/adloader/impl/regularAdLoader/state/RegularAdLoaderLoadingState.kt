/*
 * Active loading state: a success switches to adReadyState and tells the listener how the ad was
 * obtained, and a failure below the last level requests the next level's ad right away while
 * staying in this state. Pausing hands the pending request over to loadingPausedState.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

internal class RegularAdLoaderLoadingState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "LOADING"

    override fun pause() =
        {
            regularLoader.currentState = regularLoader.loadingPausedState
        }.invoke()

    override fun onAdReceived(networkAd: NetworkAd) {
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, LoadMethod.REQUEST)
        }
    }

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {
        // fromLoop true means the requested ad was already loaded (LOOP_CACHE); false means the
        // search before the request found it.
        val method = if (fromLoop) LoadMethod.LOOP_CACHE else LoadMethod.PRE_LOOP_CACHE
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, method)
        }
    }

    /**
     * The action reads loadingNetworkAd after handleOnAdFailed has advanced it, so it requests the
     * next level's ad rather than the failed one.
     */
    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) {
        handleOnAdFailed(
            networkAd = networkAd,
            errorMessage = errorMessage,
            onShouldWaitNextState = regularLoader.waitForRetryState,
            onShouldNotWaitNextState = regularLoader.loadingState,
            onShouldNotWaitNextAction = { regularLoader.loadingNetworkAd?.let { loadAd(networkAd = it) } }
        )
    }
}
