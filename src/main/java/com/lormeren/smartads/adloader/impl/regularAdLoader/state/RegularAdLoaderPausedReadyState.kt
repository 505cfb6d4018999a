/*
 * Resumes a loader paused while holding a loaded ad: it switches back to the ready state and
 * re-reports that ad to the listener.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderPausedReadyState(regularLoader: RegularAdLoader) :
    AbstractAdLoaderState(regularLoader) {

    override val name: String = "PAUSED_READY"

    override fun resume() {
        regularLoader.currentState = regularLoader.adReadyState
        // Notify that the already cached loaded ad is ready
        regularLoader.readyNetworkAd?.let {
            // Skipped if either the ready ad or the listener is null.
            regularLoader.adLoaderListener?.onAdLoaded(it, AdLoaderListener.LoadMethod.REQUEST)
        }
    }
}
