package com.lormeren.appengine.http.usecase

/**
 * Callback interface that handles whether the VPN is connected
 */
interface CallBackVpn {
    /**
     * Invoked with true when a VPN connection is detected, false otherwise.
     */
    fun isConnectVpn(isConnect: Boolean)
}
