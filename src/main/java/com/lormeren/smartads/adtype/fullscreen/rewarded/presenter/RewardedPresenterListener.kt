package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Protocol used to notify an external entity about exhibition status for a
 * Rewarded Ad  when using [RewardedPresenter].
 */
interface RewardedPresenterListener {
    /**
     * The defaults apply only to calls made through this interface type; overrides cannot change
     * them.
     */
    fun trackAdRevenue(
        revenue: Double? = 0.0,
        networkName: String? = "",
        adUnitId: String? = "",
        placement: String? = ""
    )
    /**
     * Callback invoked when the [NetworkAd] has finished the presentation, which either
     * indicates that the user should be rewarded or not.
     * @param networkAd: final status of [NetworkAd] before presentation done.
     * @param placement: that the ad has finishing presenting.
     * @param impressions: current impression count.
     * @param shouldReward: if user shall be rewarded or not.
     */
    fun onAdPresentationFinished(
        networkAd: NetworkAd,
        placement: String,
        impressions: Int,
        shouldReward: Boolean
    )

    /**
     * Called when an error happens in any state of the ad.
     * @param networkAd: that had error.
     * @param placement: that information will be attached to the error.
     * @param error: description object about the error.
     */
    fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError
    )

    /**
     * Called when the user actively leaves the application by clicking on a network.
     * @param networkAd: ad that was clicked.
     * @param placement: depending on the network this will be the clicked placement, in other
     * cases it will be 'placement' previously set to the presenter that had shown this ad.
     * @param impressions: current impression count.
     */
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int)

    /**
     * Called when the ad starts being presented.
     * @param networkAd: ad that was opened.
     * @param placement: 'placement' previously set to the presenter that is showing this ad.
     * @param impressions: current impression count.
     */
    fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int)

    /**
     * Receives ads passed to setReadyNetworkAd so they can be cached.
     */
    fun onCacheNetWorkAppLovin(networkAd: NetworkAd)

}
