/*
 * Receives the outcome of an ad load: success, or failure with its request error.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdLoaderListener {
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
}
