/*
 * Tracks statistics for one ad loader run: fetch stamps the start time, request counts each
 * network request and notes its waterfall level, and onAdLoaded and onFailedToLoadAllTags close a
 * loop. Every value lives in one private Metrics object behind the public properties, so reset and
 * destroy clear all of it at once by swapping in a fresh instance. The first successful load also
 * snapshots the loop and request counts of that moment.
 */
package com.lormeren.smartads.adloader.interceptor.impl

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.interceptor.AbstractLoaderAndNetworkAdInterceptor
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import java.util.Date

class AdLoaderMetricsBuffer(var loaderSize: Int) : AbstractLoaderAndNetworkAdInterceptor() {

    /**
     * Int fields start at -1 where nothing has been recorded yet.
     */
    private var metrics = Metrics()
    private class Metrics {
        var adUnitFirstMatch: String? = null
        var adNetworkFirstMatch: NetworkModel? = null
        var isLoaded = false
        var loaderStartTime: Date? = null
        var loopCount = 0
        var requestCount = 0
        var loopCountFirstMatch = -1
        var requestCountFirstMatch = -1
        var adWaterfallLevel = -1
        var requestAdLevel = -1
        var adIsCached = false
        var requestCountLastMatch = -1
    }

    var adUnitFirstMatch
        get() = metrics.adUnitFirstMatch
        set(value) {
            metrics.adUnitFirstMatch = value}
    var adNetworkFirstMatch
        get() = metrics.adNetworkFirstMatch
        set(value) {
            metrics.adNetworkFirstMatch = value}
    var adWaterfallLevel
        get() = metrics.adWaterfallLevel
        set(value) {
            metrics.adWaterfallLevel = value}
    var requestAdLevel
        get() = metrics.requestAdLevel
        set(value) {
            metrics.requestAdLevel = value}
    var adIsCached
        get() = metrics.adIsCached
        set(value) {
            metrics.adIsCached = value}
    var loopCountFirstMatch
        get() = metrics.loopCountFirstMatch
        set(value) {
            metrics.loopCountFirstMatch = value}
    var loopCount
        get() = metrics.loopCount
        set(value) {
            metrics.loopCount = value}
    var loaderStartTime
        get() = metrics.loaderStartTime
        set(value) {
            metrics.loaderStartTime = value}
    var requestCountFirstMatch
        get() = metrics.requestCountFirstMatch
        set(value) {
            metrics.requestCountFirstMatch = value}
    var requestCountLastMatch
        get() = metrics.requestCountLastMatch
        set(value) {
            metrics.requestCountLastMatch = value}
    var requestCount
        get() = metrics.requestCount
        set(value) {
            metrics.requestCount = value}

    override fun fetch(adLoader: AdLoader) {
        loaderStartTime = Date()
    }

    override fun reset(adLoader: AdLoader) {
        destroy(adLoader)
    }

    override fun destroy(adLoader: AdLoader) {
        metrics = Metrics()
    }

    override fun onAdLoaded(adLoader: AdLoader, networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // isLoaded is only cleared by replacing metrics, so the first-match fields keep the first
        // load since the last reset or destroy.
        if (!metrics.isLoaded) {
            loopCountFirstMatch = loopCount
            requestCountFirstMatch = requestCount
            adUnitFirstMatch = networkAd.definedTag
            adNetworkFirstMatch = networkAd.requestedNetwork
            metrics.isLoaded = true
        }
        // Any load method other than REQUEST, PRE_LOOP_CACHE included, marks the ad as coming from
        // cache.
        adIsCached = loadMethod != AdLoaderListener.LoadMethod.REQUEST

        requestCountLastMatch = requestCount
        adWaterfallLevel = networkAd.level

        // No ad request is pending any more
        requestAdLevel = -1
        // A pre-loop cache hit does not finish a loop, so with loopCount at 2 a PRE_LOOP_CACHE
        // load leaves it at 2, while any other method raises it to 3.
        if (loadMethod != AdLoaderListener.LoadMethod.PRE_LOOP_CACHE) {
            loopCount++
        }
    }

    override fun onFailedToLoadAllTags(adLoader: AdLoader) {
        // A loop that ends with no ad still counts, so loopCount tracks finished loops whatever
        // their outcome.
        loopCount++
        requestAdLevel = -1
    }

    override fun request(networkAd: NetworkAd) {
        // requestCount rises only here, so the first-match and last-match request counts give how
        // many requests came before those loads.
        requestAdLevel = networkAd.level
        requestCount++
    }
}
