/*
 * Holds the shared state of a standard network ad: its level, network, ad unit tag, placement
 * name, rewarded type and listeners. Subclasses supply the loading, and can override the pause,
 * present and resume steps, which do nothing here.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

abstract class AbstractStandardNetworkAd(
    override var level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    var adViewerListener: NetworkAdViewerListener?,
    var revenueListener: RevenueListener?,
    override var placementName: String? = ""
) : StandardNetworkAd {

    /**
     * Each defined/requested pair starts from the same constructor argument but is a separate var,
     * so one can be reassigned without changing the other.
     */
    override var definedNetwork: NetworkModel = definedNetwork
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    override var requestedTag: String = adUnitId
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN

    val LOG_LOAD = "LoadAd"
    val LOG_LOADED = "onBannerLoaded"
    val LOG_CLICK = "onBannerClicked"
    val LOG_EXPANDED = "onBannerExpanded"
    val LOG_COLLAPSED = "onBannerCollapsed"
    val LOG_FAIL = "onBannerFailed"

    /**
     * Starts null because it is not a constructor parameter, so it must be assigned after
     * construction.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = null

    /**
     * Overridden members stay open in Kotlin, so subclasses can replace these empty defaults.
     */
    override fun pause() {
        // Do Nothing
    }

    override fun presentAd() {
        // Do Nothing
    }

    override fun resume() {
        // Do Nothing
    }
}
