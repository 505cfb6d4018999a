/*
 * Callbacks through which a controller reports a fullscreen ad's start, close or presentation
 * error for a named placement.
 */
package com.lormeren.smartads.adtype

interface AdTypeControllerListener {
    fun onFullscreenAdClosed(controller: AdTypeController, placement: String, shouldReward: Boolean? = null, revenueUsd: String? = "0")

    fun onFullscreenAdPresentationStart(controller: AdTypeController, placement: String, clickSource: String? = null)

    fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String)
}
