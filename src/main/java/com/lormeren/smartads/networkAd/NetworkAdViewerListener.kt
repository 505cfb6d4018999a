/*
 * Callbacks for a presented network ad (opened, presentation error, clicked and closed), plus
 * revenue reporting whose arguments default to 0.0 or empty strings.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdViewerListener {
    fun onNetworkAdOpened(networkAd: NetworkAd)
    fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError)
    fun onNetworkAdClicked(networkAd: NetworkAd)
    fun onNetworkAdClosed(networkAd: NetworkAd)
    fun trackAdRevenue(revenue: Double? = 0.0, networkName: String? = "", adUnitId: String? = "", placement: String? = "")
}
