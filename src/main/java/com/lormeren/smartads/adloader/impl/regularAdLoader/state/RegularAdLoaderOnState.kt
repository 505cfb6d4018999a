/*
 * Handles a fetch while the loader is on: it moves to the loading state, then loads starting from
 * the first network ad.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderOnState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String = "ON"

    override fun fetchAd() {
        regularLoader.currentState = regularLoader.loadingState
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds.first())
    }
}
