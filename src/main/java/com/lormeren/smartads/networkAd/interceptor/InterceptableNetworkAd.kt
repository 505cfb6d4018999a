/*
 * Wraps a NetworkAd so that a list of interceptors can veto and observe its lifecycle. Each
 * operation first asks every interceptor's matching gate, then calls each interceptor's action
 * hook in list order, and only then forwards to the wrapped ad. Properties read and write straight
 * through to the wrapped ad, so all ad state lives there. Load results are routed through this
 * wrapper, which tells the interceptors before the original listener.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

class InterceptableNetworkAd(
    val networkAd: NetworkAd,
    private val interceptors: List<NetworkAdInterceptor>
) :
    NetworkAd, NetworkAdLoaderListener {

    /**
     * This is initialised before the init block runs, so it captures the wrapped ad's original
     * listener before the wrapper replaces it; load results are forwarded to that listener.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = networkAd.adLoaderListener

    init {
        // Receive the wrapped ad's load callbacks so interceptors see them first
        networkAd.adLoaderListener = this
    }

    override var level: Int
        get() = networkAd.level
        set(value) {
            networkAd.level = value
        }

    override var requestedNetwork: NetworkModel
        get() = networkAd.requestedNetwork
        set(value) {
            networkAd.requestedNetwork = value
        }

    override var definedNetwork: NetworkModel
        get() = networkAd.definedNetwork
        set(value) {
            networkAd.definedNetwork = value
        }

    override var definedTag: String
        get() = networkAd.definedTag
        set(value) {
            networkAd.definedTag = value
        }

    override var requestedTag: String
        get() = networkAd.requestedTag
        set(value) {
            networkAd.requestedTag = value
        }

    override var rewardedType: RewardedTypeModel
        get() = networkAd.rewardedType
        set(value) {
            networkAd.rewardedType = value
        }

    override var placementName: String?
        get() = networkAd.placementName
        set(value) {
            networkAd.placementName = value
        }

    override fun isLoaded(): Boolean = networkAd.isLoaded()

    override fun isInitialized(): Boolean = networkAd.isInitialized()

    override fun loadAd() {
        // all stops at the first interceptor that denies, so later gates are not consulted; an
        // empty list allows everything.
        if (interceptors.all { it.canRequestAd(this) }) {
            interceptors.forEach {
                it.request(this)
            }
            networkAd.loadAd()
        } else {
            // A denial is reported only to the listener, not to the interceptors, and the wrapped
            // ad is never asked to load.
            adLoaderListener?.onNetworkFailedLoadAd(this,
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Could not request ad due to an interceptor deny"))
        }
    }

    override fun presentAd() {
        if (interceptors.all { it.canPresentAd(this) }) {
            interceptors.forEach {
                it.present(this)
            }
            networkAd.presentAd()
        } else {
            // Unlike a load, a denied present throws, so callers must be ready to catch it.
            throw RuntimeException()
        }
    }

    override fun pause() {
        // Here and in resume, reset and selfDestroy, a denial silently does nothing.
        if (interceptors.all { it.canPause(this) }) {
            interceptors.forEach {
                it.pause(this)
            }
            networkAd.pause()
        }
    }

    override fun resume() {
        if (interceptors.all { it.canResume(this) }) {
            interceptors.forEach {
                it.resume(this)
            }
            networkAd.resume()
        }
    }

    override fun reset() {
        if (interceptors.all { it.canReset(this) }) {
            interceptors.forEach {
                it.reset(this)
            }
            networkAd.reset()
        }
    }

    override fun selfDestroy() {
        if (interceptors.all { it.canDestroy(this) }) {
            interceptors.forEach {
                it.destroy(this)
            }
            networkAd.selfDestroy()
        }
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        interceptors.forEach {
            // Interceptors receive this wrapper, while the listener receives the ad that the
            // wrapped ad's callback passed in, because the parameter shadows the property.
            it.onNetworkFinishLoadAd(this)
        }
        adLoaderListener?.onNetworkFinishLoadAd(networkAd)
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        interceptors.forEach {
            it.onNetworkFailedLoadAd(this, error)
        }
        adLoaderListener?.onNetworkFailedLoadAd(networkAd, error)
    }

}
