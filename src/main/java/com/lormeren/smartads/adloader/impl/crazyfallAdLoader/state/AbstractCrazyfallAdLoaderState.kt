/*
 * Shared base for the crazyfall loader's states. Each state reads and rewrites fields on the
 * CrazyfallAdLoader it is given, so the loader holds all the data and a state only chooses the
 * next currentState. When an ad arrives, handleOnAdReceived stores it and tells the listener, then
 * either stops, restarts loading at once, or schedules a retry through retryTimer. Reset and
 * destroy both tear down regularLoader and the timer and return to onState.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

internal abstract class AbstractCrazyfallAdLoaderState(val crazyLoader: CrazyfallAdLoader) : CrazyfallState {

    override fun onFailedToLoadAllTags() {
        crazyLoader.adLoaderListener?.onFailedToLoadAllTags()
    }

    override fun fetchAd() {}
    override fun pause() {}
    override fun resume() {}

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {}

    /**
     * Order matters here: currentAd is set before the listener call and before
     * recreateRegularLoader reads it. The policies are tested against the new ad. If any policy is
     * met, the loader settles in bestAdReadyState and regularLoader is left as it is.
     */
    fun handleOnAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        crazyLoader.apply {
            currentAd = networkAd
            adLoaderListener?.onAdLoaded(networkAd, loadMethod)

            val metPolicies = satisfactionPolicies.filter { it.isMet(networkAd) }

            when {
                metPolicies.isNotEmpty() -> {
                    logger.debug("Stopping crazyfall. Policies met (${metPolicies.size}): ${metPolicies.map { it.description() }}", networkAd)

                    currentState = bestAdReadyState
                }

                // A pre-loop cache hit starts a new fetch at once instead of waiting for the retry
                // timer.
                loadMethod == AdLoaderListener.LoadMethod.PRE_LOOP_CACHE -> {
                    currentState = adReadyState
                    regularLoader.destroy()

                    logger.debug("Restarting loader immediately")
                    recreateRegularLoader(currentAd)
                    regularLoader.fetch()
                }

                else -> {
                    currentState = waitForRetryState
                    regularLoader.destroy()

                    recreateRegularLoader(currentAd)
                    waitForTry()
                }
            }
        }
    }

    override fun reset() {
        crazyLoader.apply {
            logger.debug("Resetting $loaderLogIdentifier with all networks")
            internalDestroy()

            recreateRegularLoader(null)
        }
    }

    override fun destroy() {
        internalDestroy(true)
    }

    /**
     * The timer listener calls whatever currentState is when the countdown ends, so a pause during
     * the wait is routed to the paused state's handler.
     */
    private fun waitForTry() {
        runOnUIThread {
            crazyLoader.apply {
                retryTimer.reset()
                logger.debug("Waiting " + retryTimer.remainingToFinish / 1000 + " seconds before trying to load a better ad...")
                retryTimer.listener = (object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        logger.verbose("Retry timer countdown finished")
                        currentState.onRetryTimerFinished()
                    }
                })
                retryTimer.resume()
            }
        }
    }

    private fun recreateRegularLoader(forNetworkAd: NetworkAd?) {
        crazyLoader.apply {
            // With an ad, the new loader only sees the networkAds below that ad's level; for
            // example, level 3 keeps the first three entries. With null, the full list is used and
            // a cached ad is searched for.
            val fromLevel = forNetworkAd?.let { networkAds.subList(0, forNetworkAd.level) } ?: networkAds
            createRegularLoader(fromLevel, searchForCachedAd = forNetworkAd == null)
        }
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        crazyLoader.apply {
            logger.debug("Destroying $loaderLogIdentifier")

            regularLoader.destroy()
            retryTimer.reset()
            currentState = onState
            currentAd = null

            if (destroyAdLoaderListener) {
                adLoaderListener = null
            }
        }
    }
}
