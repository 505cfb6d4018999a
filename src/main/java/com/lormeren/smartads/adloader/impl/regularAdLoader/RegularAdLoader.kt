/*
 * RegularAdLoader hands every public call and every network callback to its current state object,
 * using eight state instances built once per loader. The constructor requires a non-empty list of
 * network ads and registers the loader as each ad's load listener, so finished and failed loads
 * return through onNetworkFinishLoadAd and onNetworkFailedLoadAd. Each state receives this loader,
 * and the public vars currentState, loadingNetworkAd, readyNetworkAd and retryTimer are shared
 * with them.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderOnState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderWaitForRetryState
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

class RegularAdLoader(
    networkAds: List<NetworkAd>,
    retryIntervalInSec: Int,
    searchForCachedAd: Boolean = true,
    adLoaderListener: AdLoaderListener?,
    override val adType: AdTypeModel,
    adLoaderLogger: SmartAdsLogger? = null
) : AdLoader, NetworkAdLoaderListener {

    /**
     * Assigning a new list later does not register this loader on the new ads, because
     * setListeners runs only from init.
     */
    override var networkAds: List<NetworkAd> = networkAds

    val searchForCachedAd = searchForCachedAd
    override var adLoaderListener = adLoaderListener
    override var loaderLogIdentifier = "RegularLoader"

    /**
     * Property initializers run in declaration order, so these states exist before currentState is
     * set to onState below.
     */
    val onState: RegularAdLoaderState = RegularAdLoaderOnState(this)
    val loadingState: RegularAdLoaderState = RegularAdLoaderLoadingState(this)
    val adReadyState: RegularAdLoaderState = RegularAdLoaderAdReadyState(this)
    val pausedState: RegularAdLoaderState = RegularAdLoaderPausedState(this)
    val loadingPausedState: RegularAdLoaderState = RegularAdLoaderLoadingPausedState(this)
    val pausedWaitForRetry: RegularAdLoaderState = RegularAdLoaderPausedWaitForRetryState(this)
    val pausedReadyState: RegularAdLoaderState = RegularAdLoaderPausedReadyState(this)
    val waitForRetryState: RegularAdLoaderState = RegularAdLoaderWaitForRetryState(this)

    /**
     * loaderLogIdentifier is initialized above, so the default logger's tag reads
     * "{RegularLoader}" unless a logger was passed in.
     */
    var logger: SmartAdsLogger = if (adLoaderLogger == null) {
        DefaultLogger(
            this.javaClass.simpleName,
            adType.logValue,
            "{" + loaderLogIdentifier + "}"
        )
    } else {
        adLoaderLogger
    }

    var loadingNetworkAd: NetworkAd? = null
    var readyNetworkAd: NetworkAd? = null
    /**
     * Converts seconds to milliseconds as a Long, so 30 seconds becomes 30000 without Int
     * overflow.
     */
    var retryTimer = StateConsciousTimer(1000 * retryIntervalInSec.toLong())
    /**
     * Every loader starts in onState until a state moves it elsewhere.
     */
    var currentState: RegularAdLoaderState = onState

    init {
        // init runs after all the property initializers above, so an empty list throws before any
        // ad gets a listener.
        if (networkAds.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one item")
        }
        setListeners()
    }

    override fun fetch() {
        currentState.fetchAd()
    }

    override fun pause() {
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    override fun destroy() {
        currentState.destroy()
    }

    override fun reset() {
        currentState.reset()
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentState.onAdReceived(networkAd)
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        // Only the error's msg text reaches the state, not the error object.
        currentState.onAdFailedToLoad(networkAd, error.msg)
    }

    /**
     * Overwrites any listener each ad already had, so the ads report only to this loader.
     */
    private fun setListeners() {
        networkAds.forEach {
            it.adLoaderListener = this
        }
    }
}
