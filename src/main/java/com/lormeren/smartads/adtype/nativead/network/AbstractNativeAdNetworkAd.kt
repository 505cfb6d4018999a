/*
 * Base type for native ads that holds the NetworkAd identity fields and log labels, with no-op
 * pause and resume. The defined and requested network and tag both start from the same constructor
 * arguments, and subclasses supply the rest of NetworkAd.
 */
package com.lormeren.smartads.adtype.nativead.network

import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

abstract class AbstractNativeAdNetworkAd(
    override var level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    var adViewerListener: NetworkAdViewerListener?,
    var revenueListener: RevenueListener?,
    placementName: String? = ""
) : NetworkAd {

    /**
     * The defined and requested pairs are separate vars, so the requested value can be reassigned
     * later while the defined one keeps the constructor value.
     */
    override var definedNetwork = definedNetwork
    override var requestedNetwork = definedNetwork
    override var definedTag = adUnitId
    override var requestedTag = adUnitId
    override var rewardedType = RewardedTypeModel.UNKNOWN
    override var placementName: String? = placementName

    /**
     * Stays null until a caller assigns a loader listener.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = null

    val LOG_LOAD = "LoadAd"
    val LOG_PRESENT = "PresentAd"

    val LOG_LOADED = "onNativeAdLoaded"
    val LOG_SHOWN = "onNativeAdShown"
    val LOG_CLICK = "onNativeAdClicked"
    val LOG_LEAVE_APPLICATION = "onNativeAdLeftApplication"
    val LOG_CLOSE = "onNativeAdDismissed"
    val LOG_FAIL = "onNativeAdFailed"
    val LOG_EXPIRED = "onNativeAdExpired"

    /**
     * These are open overrides, so a subclass can replace these no-ops.
     */
    override fun pause() {}

    override fun resume() {}
}
