/*
 * Shared base for the states of a regular ad loader's state machine. Every event method does
 * nothing by default, and each subclass overrides the ones its state reacts to. Loading runs on
 * the UI thread and picks either the first already loaded ad or the requested one. It reports each
 * outcome through the loader's current state, so whichever state is active when the result arrives
 * decides what happens. The success and failure handlers only log responses that don't match the
 * ad being loaded; otherwise they switch the loader to a next state, and a failure either moves on
 * to the next level or, at the last level, starts the retry timer.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * No state is kept here; the loading and ready ads, current state, timer and listener all live on
 * the shared regularLoader, so every state instance reads and writes the same values.
 */
abstract class AbstractAdLoaderState(
    protected val regularLoader: RegularAdLoader
) : RegularAdLoaderState {

    override fun fetchAd() {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun pause() {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun resume() {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun onAdReceived(networkAd: NetworkAd) {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    override fun onRetryTimerFinished() {
        // Do nothing. It is intended to be overriden by Subclasses.
    }

    /**
     * Differs from destroy only in keeping adLoaderListener; both clear the ads, reset the timer
     * and return the loader to onState.
     */
    override fun reset() {
        regularLoader.logger.verbose("Resetting ${regularLoader.loaderLogIdentifier}")
        internalDestroy()
    }

    override fun destroy() {
        internalDestroy(destroyAdLoaderListener = true)
    }

    /**
     * With searchForCachedAd true, an already loaded ad from any level can be used instead of
     * networkAd. Results go to regularLoader.currentState at call time, not to this instance.
     */
    protected fun loadAd(searchForCachedAd: Boolean = false, networkAd: NetworkAd) {
        val activity = AppEngine.instance().currentActivity
        runOnUIThread(activity) {
            if (searchForCachedAd) {
                regularLoader.logger.debug("Searching for cached ad...")
                // Takes the first loaded entry in networkAds order, so with levels 0 to 2 where
                // levels 1 and 2 are loaded, level 1 is used.
                val cachedNetworkAd = regularLoader.networkAds
                    .firstOrNull { it.isLoaded() }

                if (cachedNetworkAd != null) {
                    regularLoader.loadingNetworkAd = cachedNetworkAd
                    regularLoader.logger.verbose("Ad level ${cachedNetworkAd.level} is cached")
                    regularLoader.currentState.onAdReceivedFromCache(cachedNetworkAd, false)
                    // Returning here skips the request for networkAd entirely.
                    return@runOnUIThread
                }
                regularLoader.logger.verbose("No cached ad was found")
            }
            regularLoader.loadingNetworkAd = networkAd
            regularLoader.loadingNetworkAd?.let { nAd ->
                try {
                    regularLoader.logger.debug("Loading ad", nAd)
                    // An uninitialized network is reported as an ordinary failure, so it goes
                    // through the same level fallback as any other failure.
                    if (!nAd.isInitialized()) {
                        regularLoader.currentState.onAdFailedToLoad(
                            nAd,
                            "Cannot load: ${nAd.definedNetwork} not initialized"
                        )
                    } else if (nAd.isLoaded()) {
                        regularLoader.logger.debug("Great! Ad already loaded")
                        regularLoader.currentState.onAdReceivedFromCache(nAd, true)
                    } else {
                        // This is the only branch that does not call a state callback itself.
                        nAd.loadAd()
                    }
                } catch (e: Exception) {
                    // Any exception from the checks or from loadAd becomes a failure whose message
                    // is the exception text.
                    regularLoader.currentState.onAdFailedToLoad(nAd, e.toString())
                }
            }
        }
    }

    /**
     * Stores the ad as ready and clears the loading slot before switching state, then runs
     * nextAction, so a listener called from nextAction already sees the new state. A response that
     * doesn't match the loading ad changes nothing.
     */
    protected fun handleOnAdReceived(
        networkAd: NetworkAd,
        nextState: RegularAdLoaderState,
        nextAction: () -> Unit = {}
    ) {
        val isExpectedAd = isExpectedNetworkAd(networkAd)
        if (isExpectedAd) {
            regularLoader.readyNetworkAd = networkAd
            regularLoader.loadingNetworkAd = null
            regularLoader.logger.debug("A new ad was loaded", networkAd)
            regularLoader.currentState = nextState
            nextAction.invoke()
        } else {
            val tag = regularLoader.loadingNetworkAd?.definedTag
            regularLoader.logger.verbose("Oops! I'm not expecting ad from ${networkAd.definedTag}. I'm expecting $tag")
        }
    }

    /**
     * At the last level, this clears the loading ad, switches state, tells the listener that all
     * tags failed and starts the retry timer. Otherwise it points the loading slot at the next
     * level and runs the action. With 3 ads, a failure at level 1 moves to networkAds[2], and a
     * failure at level 2 waits.
     */
    protected fun handleOnAdFailed(
        networkAd: NetworkAd,
        errorMessage: String,
        onShouldWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextAction: () -> Unit = {}
    ) {
        val isExpectedAd = isExpectedNetworkAd(networkAd)
        if (isExpectedAd) {
            regularLoader.logger.debug("Ad failed to load - [error = $errorMessage]", networkAd)
            if (shouldWait()) {
                regularLoader.loadingNetworkAd = null
                regularLoader.currentState = onShouldWaitNextState
                regularLoader.adLoaderListener?.onFailedToLoadAllTags()
                waitForRetry()
            } else {
                // Relies on an ad's level matching its index in networkAds, so a failure at level
                // 0 moves to networkAds[1].
                regularLoader.loadingNetworkAd = regularLoader.networkAds[networkAd.level + 1]
                regularLoader.currentState = onShouldNotWaitNextState
                onShouldNotWaitNextAction.invoke()
            }
        } else {
            val tag = regularLoader.loadingNetworkAd?.definedTag
            regularLoader.logger.verbose("Oops! I'm not expecting ad response from ${networkAd.definedTag}. I'm expecting $tag")
        }
    }

    /**
     * With 4 ads, level 3 gives 3 >= 3 and waits, while level 2 does not. With nothing loading,
     * the result is false.
     */
    private fun shouldWait(): Boolean {
        return regularLoader.loadingNetworkAd?.let {
            it.level >= regularLoader.networkAds.size - 1
        } ?: false
    }

    /**
     * A response matches only when both its tag and its level equal those of loadingNetworkAd;
     * when nothing is loading, the result is false.
     */
    private fun isExpectedNetworkAd(networkAd: NetworkAd): Boolean {
        if (networkAd.definedTag == regularLoader.loadingNetworkAd?.definedTag) {
            return regularLoader.loadingNetworkAd?.let { networkAd.level == it.level } ?: false
        }
        return false
    }

    /**
     * Resets the timer, installs a listener that forwards completion to whichever state is current
     * when the timer finishes, then resumes it. The log shows whole seconds: a remaining 30000
     * becomes 30.
     */
    private fun waitForRetry() {
        runOnUIThread(this) {
            regularLoader.retryTimer.reset()
            regularLoader.logger.debug("Waiting ${regularLoader.retryTimer.remainingToFinish / 1000} seconds before load ${regularLoader.loaderLogIdentifier} again...")
            regularLoader.retryTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                override fun onTimerFinished() {
                    regularLoader.logger.verbose("Retry timer countdown finished")
                    regularLoader.currentState.onRetryTimerFinished()
                }
            }
            regularLoader.retryTimer.resume()
        }
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        regularLoader.logger.verbose("Destroying ${regularLoader.loaderLogIdentifier}")
        regularLoader.loadingNetworkAd = null
        regularLoader.readyNetworkAd = null
        regularLoader.retryTimer.reset()
        // After either reset or destroy, the loader is back in onState.
        regularLoader.currentState = regularLoader.onState
        if (destroyAdLoaderListener) {
            regularLoader.adLoaderListener = null
        }
    }
}
