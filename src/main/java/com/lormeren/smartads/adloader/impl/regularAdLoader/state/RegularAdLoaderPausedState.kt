/*
 * Resumes a paused load at the level of the network ad that was loading, or level 0 if none was.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderPausedState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String = "PAUSED"

    override fun resume() {
        regularLoader.currentState = regularLoader.loadingState
        val networkAdLevel = regularLoader.loadingNetworkAd?.level ?: 0
        // The cache is searched only when restarting at level 0; level 2 resumes at networkAds[2]
        // directly.
        loadAd(
            searchForCachedAd = regularLoader.searchForCachedAd && networkAdLevel == 0,
            networkAd = regularLoader.networkAds[networkAdLevel]
        )
    }
}
