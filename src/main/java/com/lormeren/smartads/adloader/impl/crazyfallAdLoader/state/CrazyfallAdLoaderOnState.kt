/*
 * Idle state after creation, reset or destroy; fetchAd switches to emptyState before starting
 * regularLoader, so ads from that fetch are handled there.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderOnState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "ON"

    override fun fetchAd() {
        crazyLoader.currentState = crazyLoader.emptyState
        crazyLoader.regularLoader.fetch()
    }
}
