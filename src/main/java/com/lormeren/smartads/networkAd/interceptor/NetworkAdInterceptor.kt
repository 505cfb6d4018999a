/*
 * Declares the hooks that InterceptableNetworkAd calls around each wrapped-ad operation: boolean
 * gates that can veto it, then action hooks and load callbacks that observe it.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

interface NetworkAdInterceptor {
    /**
     * Each gate is asked before its operation, and a false result from any one interceptor cancels
     * the operation for all of them.
     */
    fun canRequestAd(networkAd: NetworkAd): Boolean
    fun canPresentAd(networkAd: NetworkAd): Boolean
    fun canPause(networkAd: NetworkAd): Boolean
    fun canResume(networkAd: NetworkAd): Boolean
    fun canReset(networkAd: NetworkAd): Boolean
    fun canDestroy(networkAd: NetworkAd): Boolean
    /**
     * Action hooks run only after every gate has allowed the operation, and before the wrapped ad
     * acts.
     */
    fun request(networkAd: NetworkAd)
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
    fun present(networkAd: NetworkAd)
    fun pause(networkAd: NetworkAd)
    fun resume(networkAd: NetworkAd)
    fun reset(networkAd: NetworkAd)
    fun destroy(networkAd: NetworkAd)
    fun selfDestroy()
}
