/*
 * Wraps an ad loader so that a list of interceptors sees each call and result. On construction it
 * takes over the wrapped loader's listener slot, keeping the old listener to forward to. Every
 * lifecycle call runs all interceptors in list order, then delegates to the wrapped loader; every
 * load result likewise reaches the interceptors first, then the kept listener. Properties read and
 * write straight through to the wrapped loader.
 */
package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

class InterceptableAdLoader(
    val adLoader: AdLoader,
    val interceptors: List<AdLoaderInterceptor>
) : AdLoader, AdLoaderListener {

    override val adType: AdTypeModel
        get() = adLoader.adType

    // Keeps the wrapped loader's original listener, since this class takes its place to intercept callbacks
    override var adLoaderListener: AdLoaderListener? = adLoader.adLoaderListener

    /**
     * This must run after adLoaderListener is initialized above, or the original listener would be
     * overwritten before it is kept.
     */
    init {
        adLoader.adLoaderListener = this
    }

    override var networkAds: List<NetworkAd>
        get() = adLoader.networkAds
        set(value) {
            adLoader.networkAds = value
        }

    override fun fetch() {
        interceptors.forEach { it.fetch(adLoader) }
        adLoader.fetch()
    }

    override fun pause() {
        interceptors.forEach { it.pause(adLoader) }
        adLoader.pause()
    }

    override fun resume() {
        interceptors.forEach { it.resume(adLoader) }
        adLoader.resume()
    }

    override fun destroy() {
        interceptors.forEach { it.destroy(adLoader) }
        adLoader.destroy()
    }

    override fun reset() {
        interceptors.forEach { it.reset(adLoader) }
        adLoader.reset()
    }

    override var loaderLogIdentifier: String
        get() = adLoader.loaderLogIdentifier
        set(value) {
            adLoader.loaderLogIdentifier = value
        }

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        interceptors.forEach { it.onAdLoaded(adLoader, networkAd, loadMethod) }
        // If no listener was set, only the interceptors see the result.
        adLoaderListener?.let { it.onAdLoaded(networkAd, loadMethod) }
    }

    override fun onFailedToLoadAllTags() {
        interceptors.forEach { it.onFailedToLoadAllTags(adLoader) }
        adLoaderListener?.let { it.onFailedToLoadAllTags() }
    }
}
