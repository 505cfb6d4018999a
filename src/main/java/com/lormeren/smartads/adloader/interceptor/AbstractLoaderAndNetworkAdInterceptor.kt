package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

/**
 * Abstract implementation of both interceptors with no-op ad loader callbacks,
 * so children only override what they need.
 */
abstract class AbstractLoaderAndNetworkAdInterceptor :
    AbstractNetworkAdInterceptor(), AdLoaderInterceptor {

    /**
     * Loader hooks run before the wrapped loader acts, so they see the state from before the call.
     */
    override fun fetch(adLoader: AdLoader) {
        // No operation
    }

    override fun pause(adLoader: AdLoader) {
        // No operation
    }

    override fun resume(adLoader: AdLoader) {
        // No operation
    }

    override fun reset(adLoader: AdLoader) {
        // No operation
    }

    override fun destroy(adLoader: AdLoader) {
        // No operation
    }

    override fun onAdLoaded(
        adLoader: AdLoader,
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {
        // No operation
    }

    override fun onFailedToLoadAllTags(adLoader: AdLoader) {
        // No operation
    }

    /**
     * Network-ad hooks stay in the parent, and this class only stubs the loader side.
     */
    override fun selfDestroy() {
        // No operation
    }
}
