package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 *  Protocol used to notify an external entity about exhibition status for a
 *  Rewarded Ad.
 */
interface RewardNetworkAdViewerListener : NetworkAdViewerListener {

    /**
     * Callback invoked when the [NetworkAd] has finished the presentation and the
     * user need to be rewarded. **(ONLY TO REWARDED ADS)**
     * @param networkAd: that has been rewarded.
     */
    fun onNetworkAdRewarded(
        networkAd: NetworkAd,
        rewardName: String?,
        rewardAmount: Int
    )

    /**
     * Hands a loaded ad upward so it can be cached; the presenter forwards it unchanged to its
     * listener.
     */
    fun setReadyNetworkAd(networkAd: NetworkAd)

    /**
     * Every parameter is nullable because networks may omit revenue data; implementers must accept
     * nulls.
     */
    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    )
}
