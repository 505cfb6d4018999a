/*
 * Gives NetworkAdInterceptor default behaviour so a subclass overrides only the hooks it needs:
 * every gate allows the operation, and every action or load callback does nothing. selfDestroy is
 * not implemented here, so each concrete subclass must still provide it.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

abstract class AbstractNetworkAdInterceptor : NetworkAdInterceptor {
    /**
     * Returning true keeps this interceptor from blocking, since InterceptableNetworkAd proceeds
     * only when all interceptors agree.
     */
    override fun canRequestAd(networkAd: NetworkAd): Boolean = true
    override fun canPresentAd(networkAd: NetworkAd): Boolean = true
    override fun canPause(networkAd: NetworkAd): Boolean = true
    override fun canResume(networkAd: NetworkAd): Boolean = true
    override fun canReset(networkAd: NetworkAd): Boolean = true
    override fun canDestroy(networkAd: NetworkAd): Boolean = true
    override fun request(networkAd: NetworkAd) {}
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {}
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {}
    override fun present(networkAd: NetworkAd) {}
    override fun pause(networkAd: NetworkAd) {}
    override fun resume(networkAd: NetworkAd) {}
    override fun reset(networkAd: NetworkAd) {}
    override fun destroy(networkAd: NetworkAd) {}
}
