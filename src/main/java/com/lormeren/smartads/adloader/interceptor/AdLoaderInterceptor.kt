/*
 * Callbacks that InterceptableAdLoader runs before each loader call and listener event it
 * forwards, each given the wrapped loader; selfDestroy alone takes no loader and is not called
 * there.
 */
package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

interface AdLoaderInterceptor {
    fun fetch(adLoader: AdLoader)
    fun pause(adLoader: AdLoader)
    fun resume(adLoader: AdLoader)
    fun reset(adLoader: AdLoader)
    fun destroy(adLoader: AdLoader)
    fun selfDestroy()
    fun onAdLoaded(adLoader: AdLoader, networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod)
    fun onFailedToLoadAllTags(adLoader: AdLoader)
}
