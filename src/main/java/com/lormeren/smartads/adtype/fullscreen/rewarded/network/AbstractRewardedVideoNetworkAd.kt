package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener

/**
 * AbstractRewardedVideoNetworkAd is abstract class of NetworkAd, implementing the NetworkAd interface and holding the params passed when creating a NetworkAd
 *
 * @param level is the level of NetworkAd
 * @param adUnitId is the tag of NetworkAd
 * @param definedNetwork is the definedNetwork of NetworkAd
 * @param adViewerListener is the RewardNetworkAdViewerListener of NetworkAd
 * @param placementName is the placementName of NetworkAd
 * @param revenueListener is the RevenueListener of NetworkAd
 */
abstract class AbstractRewardedVideoNetworkAd(level: Int,
                                              adUnitId: String,
                                              definedNetwork: NetworkModel,
                                              protected var adViewerListener: RewardNetworkAdViewerListener?,
                                              placementName: String? = "",
                                              protected var revenueListener: RevenueListener?): NetworkAd {
    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var level: Int = level
    override var definedNetwork: NetworkModel = definedNetwork
    /**
     * The requested network starts equal to the defined one; the two can only differ once a
     * subclass or caller reassigns requestedNetwork.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    /**
     * Like the network, the requested tag starts as the ad unit id and stays equal to definedTag
     * until reassigned.
     */
    override var requestedTag: String = adUnitId
    /**
     * Every subclass reports REWARDED_VIDEO unless it overrides this value itself.
     */
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.REWARDED_VIDEO
    /**
     * A null placementName passes through unchanged; the empty string is used only when the
     * argument is omitted.
     */
    override var placementName: String? = placementName

    /**
     * These log labels are instance properties, so each subclass reads the same text through this.
     */
    val LOG_LOAD = "LoadAd"
    val LOG_PRESENT = "PresentAd"

    val LOG_LOADED = "onRewardedLoaded"
    val LOG_SHOWN = "onRewardedShown"
    val LOG_CLICK = "onRewardedClicked"
    val LOG_LEAVE_APPLICATION = "onRewardedLeftApplication"
    val LOG_CLOSE = "onRewardedDismissed"
    val LOG_FAIL = "onRewardedFailed"
    val LOG_EXPIRED = "onRewardedExpired"
}
