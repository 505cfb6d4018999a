/*
 * Paused before any ad has arrived; resume goes back to the loading emptyState and resumes
 * regularLoader.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderPausedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {

    override val name = "PAUSED"

    override fun resume() {
        crazyLoader.apply {
            currentState = emptyState
            regularLoader.resume()
        }
    }
}
